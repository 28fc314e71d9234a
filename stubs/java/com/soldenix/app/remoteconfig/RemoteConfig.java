// Stands in for Firebase Remote Config: values come from remote_config_defaults.json, overlaid by the file the system property remote.config.file names.
package com.soldenix.app.remoteconfig;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class RemoteConfig {
    private static final String TAG = "RemoteConfig";
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static RemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * The defaults ship with the app as a Java resource; the file named by remote.config.file,
     * if any, plays the part of the fetched values and wins over them.
     */
    private RemoteConfig() {
        try (InputStream in = RemoteConfig.class.getClassLoader().getResourceAsStream("remote_config_defaults.json")) {
            if (in != null) {
                read(in);
            } else {
                Log.w(TAG, "remote_config_defaults.json not found");
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read remote_config_defaults.json", e);
        }
        // Values are read once, when the singleton is made, so remote.config.file must be set
        // before the first getInstance; unlike Firebase, nothing is fetched or activated later.
        String file = System.getProperty("remote.config.file");
        if (file != null && !file.isEmpty()) {
            try (InputStream in = new FileInputStream(file)) {
                read(in);
            } catch (Exception e) {
                Log.w(TAG, "cannot read " + file, e);
            }
        }
    }

    /** Reads a JSON object of keys and values; a value that is an object or array is kept as its JSON text. */
    private void read(InputStream in) throws Exception {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            text.append(line).append('\n');
        }
        JSONObject json = new JSONObject(text.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(json.get(key)));
        }
    }

    /** An unknown key gives "". */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /** An unknown key, or a value that is no whole number, gives 0. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** True for 1, true, t, yes, y or on (any case); anything else, or an unknown key, gives false. */
    public boolean getBoolean(String key) {
        return TRUE_PATTERN.matcher(getString(key).trim()).matches();
    }
}
