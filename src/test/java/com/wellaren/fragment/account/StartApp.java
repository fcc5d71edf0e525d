/*
 * Background tasks go through a paused executor, so they run only when the test lets them. A local
 * forum server listens on the port of the config's forum URL for its module. Once the activity is
 * built, the later steps use helpers from ForumAccountFragmentTest, and the server is stopped
 * however the test ends.
 */
package com.wellaren.fragment.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.baptist.daily.encounter.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ConfigManager;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (README): runs the forum server stand-in at the config's address, opens MainActivity,
 * waits for the page and its picture to load, prints both cards and saves a screenshot to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        // This must come before the activity is built, so that tasks started during its setup wait
        // in this executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ConfigManager.Config config = ((ApplicationContext) RuntimeEnvironment.getApplication()).configManager.config;
        // Uri.getPort gives -1 when the URL names no port, and the socket address then throws, so
        // the forum URL needs an explicit port.
        ForumServer server = new ForumServer(Uri.parse(config.ForumUrls.get(config.ForumModuleId)).getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ForumAccountFragmentTest.settle(executor);
            ForumAccountFragmentTest.avatarColor(activity);
            System.out.println(ForumAccountFragmentTest.card(activity, R.id.card_account));
            System.out.println(ForumAccountFragmentTest.card(activity, R.id.card_forum));
            View screen = activity.getWindow().getDecorView();
            // The decor view must already have a size, because a width or height of 0 makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must exist or
            // this throws.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // This runs even when a step throws, so the port is always freed.
            server.stop();
        }
    }
}
