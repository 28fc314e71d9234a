/*
 * Plain holder with no logic of its own; whoever reads the JSON fills it and decides what each
 * field means.
 */
package stream;

import java.util.List;

/**
 * The DRM licence settings of the remote "vtsd_json_or_url" JSON: the licence URL (a template with
 * "ContentId=%s"), and, when authRequired, the auth request and how its response fills the
 * licence URL format.
 */
public class StreamConfig {
    public String licenseUrl;
    public boolean authRequired;
    public String authToken;
    public String authUrl;
    public List<String> responseKeys;
    public String licenseUrlFormat;
}
