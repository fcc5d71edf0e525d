/*
 * Each module's pair lives under keys made of a prefix and the module id, such as "userName.1" and
 * "password.1", so modules never share credentials.
 */
package com.wellaren.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/** The user name and password of each forum module, kept in SharedPreferences. A null value removes it. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        // Private mode limits this preferences file to the app itself.
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session) {
        return preferences.getString("userName." + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password." + session.moduleId, null);
    }

    public void setUserName(ForumSession session, String userName) {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after the set already sees the new value.
        preferences.edit().putString("userName." + session.moduleId, userName).apply();
    }

    public void setPassword(ForumSession session, String password) {
        preferences.edit().putString("password." + session.moduleId, password).apply();
    }
}
