package app.config;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Class Holder for Remote Config JSON Data
 */
public class ConfigData {

    /**
     * Starts as null rather than an empty list, so readers must check for null before iterating.
     */
    @SerializedName("secretKeys")
    public List<SecretKey> secretKeys = null;

    /**
     * Token URL parameter.
     */
    @SerializedName("tokenUrlParameter")
    public String tokenUrlParameter;

    /**
     * Refresh delay in millis.
     */
    @SerializedName("refreshDelayMillis")
    public long refreshDelayMillis = 1 * 1000L;
}
