/*
 * Gson maps the JSON key aggregateRating onto rating. A page without that key leaves rating null.
 */
package rating;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON-LD object of a rating page that carries an aggregateRating.
 */
public class RatingHolder {
    @SerializedName("aggregateRating")
    public RatingInfo rating;
}
