package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.store.CredentialStore;
import com.wellaren.store.ForumDataStore;

/**
 * The app's Application object (the manifest's android:name). Screens cast their application
 * context to it to reach the app config, the forum data and the stored credentials.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        forumDataStore = new ForumDataStore(configManager.config);
        credentialStore = new CredentialStore(this);
    }
}
