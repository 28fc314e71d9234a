package app.config2;

import xc.b_2;

/**
 * Class holder for secret key with id.
 */
public class SecretKey {
    /**
     * Identifier
     */
    @b_2("id")
    public String id;

    /**
     * Secret key
     */
    @b_2("key")
    public String key;
}
