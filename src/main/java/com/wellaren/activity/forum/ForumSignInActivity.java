/*
 * Reads the typed user name and password at each tap, and a SignInTask hands them to
 * ForumDataStore, which signs in off the main thread using the credentials it holds. Back on the
 * main thread, success saves the pair in CredentialStore and ends the screen with RESULT_OK, which
 * MainActivity turns into a reload of the account page. Failure clears the held pair and shows the
 * failure text.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baptist.daily.encounter.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum of ARG_MODULE_ID with a user name and password. On success they are stored
 * and the screen finishes with RESULT_OK; otherwise the user stays signed out and is told so.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // Without the extra the id is 0, and the sign-in goes to whatever base URL ForumUrls maps
        // to 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read here, on the main thread at tap time, so the task keeps the
                // strings exactly as they were typed.
                new SignInTask(text(R.id.user_name), text(R.id.password)).execute();
            }
        });
    }

    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            // Set before the call because signIn posts only the pair the store holds. Any
            // exception, such as a network failure, counts as a refused sign-in.
            appContext.forumDataStore.setCredentials(userName, password);
            try {
                return appContext.forumDataStore.signIn(moduleId);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is a Boolean: either signIn's answer or the false from the catch.
            if ((Boolean) result) {
                ForumSession session = appContext.forumDataStore.getSession(moduleId);
                // Kept under this module's id, so the pair outlasts the app's process.
                appContext.credentialStore.setUserName(session, userName);
                appContext.credentialStore.setPassword(session, password);
                setResult(RESULT_OK);
                finish();
            } else {
                // Cleared so that hasCredentials turns false and the refused pair is not kept for
                // later requests.
                appContext.forumDataStore.setCredentials(null, null);
                ((TextView) findViewById(R.id.message)).setText(R.string.sign_in_failed);
            }
        }
    }
}
