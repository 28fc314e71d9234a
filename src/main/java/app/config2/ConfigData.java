package app.config2;

import java.util.List;

import xc.b_2;

/**
 * Class Holder for Remote Config JSON Data
 */
public class ConfigData {

    /**
     * Starts as null rather than an empty list, so readers must check for null before iterating.
     */
    @b_2("secretKeys")
    public List<SecretKey> secretKeys = null;

    /**
     * Token URL parameter.
     */
    @b_2("tokenUrlParameter")
    public String tokenUrlParameter;

    /**
     * Refresh delay in millis.
     */
    @b_2("refreshDelayMillis")
    public long refreshDelayMillis = 1 * 1000L;
}
