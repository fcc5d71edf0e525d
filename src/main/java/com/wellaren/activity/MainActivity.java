package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.account.ForumAccountFragment;
import com.wellaren.helper.ErrorReporter;

/** The launcher: shows the account page of the forum module that the app config names. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
        } catch (IllegalArgumentException ex) {
            ErrorReporter.report(ex);
        }
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", appContext.configManager.config.ForumModuleId);
            Fragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Rebuilds the options menu, so that the page's search item follows the signed-in state. */
    public void refreshNavigation() {
        invalidateOptionsMenu();
    }

    /** A successful sign-in (3) or sign-up (7) goes on to the page as request 111, which reloads it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refreshNavigation();
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}
