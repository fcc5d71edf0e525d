package com.wellaren.context;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/** Reads the app config from assets/config.json when the app starts. */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            config.ForumModuleId = json.getLong("ForumModuleId");
            JSONObject urls = json.getJSONObject("ForumUrls");
            for (Iterator<String> ids = urls.keys(); ids.hasNext(); ) {
                String id = ids.next();
                config.ForumUrls.put(Long.parseLong(id), urls.getString(id));
            }
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException("assets/config.json is missing or malformed", ex);
        }
    }

    public static final class Config {
        /** "DARK" picks the dark layouts; anything else the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** The forum module that MainActivity shows. */
        public long ForumModuleId;
        /** Each forum module's id with its forum server's URL. */
        public final Map<Long, String> ForumUrls = new HashMap<>();
    }
}
