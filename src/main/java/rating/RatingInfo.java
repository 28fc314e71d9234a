/*
 * Gson maps the JSON field ratingValue onto value.
 */
package rating;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON-LD aggregateRating; value is its ratingValue.
 */
public class RatingInfo {
    @SerializedName("ratingValue")
    public float value;
}
