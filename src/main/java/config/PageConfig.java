/*
 * Gson fills pageSize from the posts_per_page field of the settings JSON; a missing field leaves
 * it 0.
 */
package config;

import com.google.gson.annotations.SerializedName;

/**
 * Page size of the video module's lists, from the Remote Config key "app_settings_json"
 * (e.g. {"posts_per_page": 20}); the lists never take fewer than 15.
 */
public class PageConfig {

    @SerializedName("posts_per_page")
    public int pageSize;
}
