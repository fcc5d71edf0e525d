/*
 * Holds one module's forum flags and signed-in user. Both stay null until ForumDataStore fills
 * them through loadConfig and signIn, and the boolean checks read them so callers need no null
 * tests.
 */
package com.wellaren.model.forum;

/** One forum module's state: its config from the forum server, and the signed-in user if any. */
public class ForumSession {
    public final long moduleId;
    public Config config;
    public User user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        // A null config, a null flag or any value but "1" gives false, so a forum whose config has
        // not loaded shows no guest search.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isMemberListDisabled() {
        // Here false means the list is not disabled, so an unloaded config reads as an open member
        // list.
        return config != null && "1".equals(config.memberListDisabled);
    }

    /** The forum's flags; "1" is on. */
    public static final class Config {
        public String signUpEnabled;
        public String guestMemberList;
        public String guestSearch;
        public String messageEnabled;
        public String conversationEnabled;
        public String memberListDisabled;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
