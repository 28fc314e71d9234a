package app.config;

import com.google.gson.annotations.SerializedName;

/**
 * Class holder for secret key with id.
 */
public class SecretKey {
    /**
     * Identifier
     */
    @SerializedName("id")
    public String id;

    /**
     * Secret key
     */
    @SerializedName("key")
    public String key;
}
