/*
 * Keeps one ForumSession per module id, created on the first getSession, and fills it from that
 * module's server: loadConfig sets the session's flags and signIn sets its user. The user name and
 * password are shared fields that setCredentials sets and every signed request reads, so a caller
 * must set them before signIn or signOut. While either is null, both methods return false without
 * sending anything. request builds each URL from the module's base URL plus a path, and posts the
 * credentials as a form when the request is signed.
 */
package com.wellaren.store;

import com.wellaren.context.ConfigManager;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.model.forum.ForumSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds each forum module's session and talks to its forum server (the config's ForumUrls) over
 * HTTP with JSON. The credentials it holds are the ones that sign-in and sign-out send.
 */
public class ForumDataStore {
    public String userName;
    public String password;
    private final ConfigManager.Config config;
    private final Map<Long, ForumSession> sessions = new HashMap<>();

    public ForumDataStore(ConfigManager.Config config) {
        this.config = config;
    }

    /**
     * Synchronized because background tasks and the main thread both ask for sessions. A second
     * call with the same id returns the same object, so the flags and user set through it are seen
     * by every caller.
     */
    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject json = request(moduleId, "config", false);
        if (json == null) {
            throw new IOException("The forum server of module " + moduleId + " gave no config");
        }
        ForumSession.Config forumConfig = new ForumSession.Config();
        // optString with a null fallback leaves an absent flag null, which ForumSession reads as
        // off.
        forumConfig.signUpEnabled = json.optString("signUpEnabled", null);
        forumConfig.guestMemberList = json.optString("guestMemberList", null);
        forumConfig.guestSearch = json.optString("guestSearch", null);
        forumConfig.messageEnabled = json.optString("messageEnabled", null);
        forumConfig.conversationEnabled = json.optString("conversationEnabled", null);
        forumConfig.memberListDisabled = json.optString("memberListDisabled", null);
        getSession(moduleId).config = forumConfig;
    }

    /** Signs in with the credentials held; false when there are none or the server refuses them. */
    public boolean signIn(long moduleId) throws IOException, JSONException {
        // Without both credentials no request is made and the answer is false.
        JSONObject json = hasCredentials() ? request(moduleId, "signin", true) : null;
        if (json == null) {
            return false;
        }
        ForumSession.User user = new ForumSession.User();
        // getLong and getString throw JSONException when the answer lacks a field, so the
        // session's user is set only from a complete answer.
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        getSession(moduleId).user = user;
        return true;
    }

    public boolean signOut(long moduleId) {
        try {
            // Any failure, whether network or URL, is logged and reported as false. The session's
            // user and the held credentials are left as they are.
            return hasCredentials() && request(moduleId, "signout", true) != null;
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            return false;
        }
    }

    /** Asks the module's server, posting the held credentials if signed; null unless it answers 200. */
    private JSONObject request(long moduleId, String path, boolean signed) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.ForumUrls.get(moduleId) + path).openConnection();
        try {
            if (signed) {
                // Enabling output makes HttpURLConnection send a POST, with the URL-encoded pair
                // as its body.
                connection.setDoOutput(true);
                connection.getOutputStream().write(("userName=" + URLEncoder.encode(userName, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The "\A" delimiter makes next() return the whole response body as one token.
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } finally {
            // Runs on every path, including the null return and thrown exceptions.
            connection.disconnect();
        }
    }
}
