/*
 * Reads one Remote Config string and parses it with Gson into a settings object. A blank value, or
 * any exception from the lookup or the parse, yields null, so callers fall back to their own
 * default.
 */
package com.soldenix.app.settings;

import android.text.TextUtils;

import com.soldenix.app.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The app settings of Remote Config key "app_settings_json", e.g. {"posts_per_page": 20}: how many
 * posts a module list asks its source for at a time. The lists never take fewer than 15.
 */
public class AppSettings {

    /**
     * Gson fills this from the JSON key; when the key is absent the field keeps its default of 0.
     */
    @SerializedName("posts_per_page")
    public int postsPerPage;

    /** The settings, or null when the key is empty or does not parse. */
    public static AppSettings fromRemoteConfig() {
        try {
            String json = RemoteConfig.getInstance().getString("app_settings_json");
            return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AppSettings.class);
        } catch (Exception e) {
            return null;
        }
    }
}
