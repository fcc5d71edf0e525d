/*
 * Opens MainActivity under Robolectric with module 1 pointed at a local ForumServer, then checks
 * the account page's cards, menu and the screens it starts. AsyncTask work is queued on a paused
 * executor, so each test decides when background loads run, and settle drains that queue and the
 * main looper in turns. Helpers read card text by view ids, tap rows by their labels and check
 * that each started screen got module id 1. Server data properties set before open() shape the
 * config the page loads.
 */
package com.wellaren.fragment.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baptist.daily.encounter.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The account page's jobs, through MainActivity, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumAccountFragmentTest {
    /**
     * Holds queued AsyncTask work until runAll, so a test can look at the page while a load is
     * still pending.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private ForumServer server;
    private ApplicationContext app;
    private MainActivity activity;
    private ForumAccountFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Must come before open(), because the page starts its first load while the activity is
        // set up.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        server = new ForumServer(0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The trailing slash is needed because ForumDataStore appends paths such as "config"
        // straight onto this base.
        app.configManager.config.ForumUrls.put(1L, "http://localhost:" + server.port() + "/");
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /** Runs the background work and the main thread (animations included) until nothing is left. */
    static void settle(PausedExecutorService executor) {
        // Each pass idles the main looper for a second of clock time, running posted work and
        // animations, then runs queued background work. A finished task's main-thread callback can
        // queue another task, so the loop repeats until a pass finds nothing queued.
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (executor.runAll() > 0);
    }

    /** A card's header title and row labels, joined with "|". */
    static String card(Activity activity, int id) {
        ViewGroup card = activity.findViewById(id);
        // Child 0 of the card holds the header title and each later child is one row with a
        // row_label. For example, a guest account card reads "Account|Sign in|Sign up".
        StringBuilder text = new StringBuilder(((TextView) card.findViewById(R.id.card_header_title)).getText());
        for (int i = 1; i < card.getChildCount(); i++) {
            text.append('|').append(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText());
        }
        return text.toString();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ForumSession session() {
        return app.forumDataStore.getSession(1);
    }

    private void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        // The search finds the label's TextView, and its parent row is what gets clicked. Settling
        // afterwards lets the click's effects finish.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        settle(executor);
    }

    private void refresh() {
        // Clicks the refresh item through the shadow activity's options menu without settling, so
        // callers choose when the load runs.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    }

    /** Refreshes with the forum's config dropped, so that it loads again. */
    private void reload() {
        session().config = null;
        refresh();
        settle(executor);
    }

    /** The next screen started from the page: its class, with the module's id. */
    private Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive screens in start order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private ShadowActivity.IntentForResult startedForResult(Class<?> screen, int requestCode) {
        // The same check for startActivityForResult, also consuming the entry. The request code is
        // what MainActivity acts on, and 3 and 7 are the codes it forwards.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        return started;
    }

    /** The colour at the middle of a picture. */
    private static int color(Drawable picture) {
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour at the middle of the account header's picture, once the image library has shown it. */
    static int avatarColor(Activity activity) throws InterruptedException {
        SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
        // Image loading finishes off the main looper, so the loop sleeps real time and idles the
        // looper between checks, for at most 200 × 50 ms, which is 10 seconds.
        for (int i = 0; i < 200 && !avatar.getHierarchy().hasImage(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Drawing into an ARGB_8888 bitmap of the view's own size gives a pixel that can be
        // compared with exact colours.
        Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(bitmap));
        // The second draw comes after a second of main-thread time, so it captures the picture
        // once any timed change begun by the first draw has run its course.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        avatar.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void opensWithGuestCardsOnceLoaded() throws Exception {
        open();
        // Before settle, only the progress view shows, because the paused executor has not yet run
        // the load.
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        settle(executor);
        assertEquals("Account|Sign in|Sign up", card(activity, R.id.card_account));
        assertEquals("Forum|People|Statistics", card(activity, R.id.card_forum));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(0xFF616161, avatarColor(activity));
    }

    @Test
    public void onlyTheExactValueDarkPicksTheDarkLayouts() throws Exception {
        // Lowercase "dark" does not match, so the background and label colours are the light
        // layouts' ones.
        app.configManager.config.PrimaryBgColor = "dark";
        open();
        settle(executor);
        assertEquals(0xFFFAFAFA, ((ColorDrawable) fragment.getView().getBackground()).getColor());
        assertEquals(0xFF212121, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        app.configManager.config.PrimaryBgColor = "DARK";
        // open() builds a fresh MainActivity, which reads the config as changed just above.
        open();
        settle(executor);
        assertEquals(0xFF303030, ((ColorDrawable) fragment.getView().getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        // The dark layouts also change the guest avatar's colour.
        assertEquals(0xFFE0E0E0, avatarColor(activity));
    }

    @Test
    public void signInThroughItsScreenReloadsThePageSignedIn() throws Exception {
        open();
        settle(executor);
        tap("Sign up");
        startedForResult(ForumSignUpActivity.class, 7);
        // The sign-up row's screen is only checked, never run. The sign-in screen is built from
        // the intent the page sent, so it carries the same module id.
        tap("Sign in");
        ShadowActivity.IntentForResult started = startedForResult(ForumSignInActivity.class, 3);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        // A refused pair leaves the screen open with the message and clears the held credentials,
        // so the session stays signed out.
        signIn(signIn, "alice", "wrong");
        assertEquals("Wrong user name or password", ((TextView) signIn.findViewById(R.id.message)).getText().toString());
        assertFalse(signIn.isFinishing());
        assertFalse(session().isSignedIn() || app.forumDataStore.hasCredentials());
        signIn(signIn, "alice", "wonderland");
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // After success, the pair is kept in CredentialStore under module 1's session.
        assertEquals("wonderland", app.credentialStore.getPassword(session()));

        // Handing the result back as request 3 makes MainActivity rebuild the menu and pass the
        // result to the page as 111, which reloads it signed in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle(executor);
        assertEquals("alice|Messages|Conversations|Profile|Sign out", card(activity, R.id.card_account));
        assertEquals(0xFFFF9800, avatarColor(activity));
    }

    private void signIn(ForumSignInActivity signIn, String userName, String password) {
        ((TextView) signIn.findViewById(R.id.user_name)).setText(userName);
        ((TextView) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        settle(executor);
    }

    private void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(session(), userName);
        app.credentialStore.setPassword(session(), password);
    }

    @Test
    public void storedCredentialsSignInOnOpenAndTheRowsOpenTheirScreens() {
        // Only the store is filled, not ForumDataStore, so the signed-in card shows that opening
        // the page signs in from stored credentials.
        storeCredentials("bob", "builder");
        open();
        settle(executor);
        assertEquals("bob|Messages|Conversations|Profile|Sign out", card(activity, R.id.card_account));
        tap("Messages");
        started(ForumMessageActivity.class);
        tap("Conversations");
        started(ForumConversationActivity.class);
        tap("Profile");
        Intent profile = started(ForumProfileActivity.class);
        assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
        // The id 2 comes from the server's sign-in answer for this user and reaches the profile
        // screen alongside the name.
        assertEquals(2L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void accountRowsFollowTheForumsFlags() {
        // These properties change the config the server sends, and "0" turns each flag off.
        server.data.setProperty("config.signUpEnabled", "0");
        server.data.setProperty("config.messageEnabled", "0");
        server.data.setProperty("config.conversationEnabled", "0");
        open();
        settle(executor);
        assertEquals("Account|Sign in", card(activity, R.id.card_account));
        // Credentials held straight in ForumDataStore, without the sign-in screen, are enough for
        // the reload to sign in.
        app.forumDataStore.setCredentials("bob", "builder");
        reload();
        // Without messages and conversations, the signed-in card keeps only Profile and Sign out,
        // just as the guest card lost Sign up.
        assertEquals("bob|Profile|Sign out", card(activity, R.id.card_account));
    }

    @Test
    public void signOutAsksThenForgetsTheUserAndTellsTheServer() {
        // With guest search off, a visible search item after sign-in can only come from being
        // signed in, and its hiding after sign-out shows the menu follows the signed-out state.
        server.data.setProperty("config.guestSearch", "0");
        storeCredentials("alice", "wonderland");
        open();
        settle(executor);
        assertTrue(server.signedIn.contains("alice") && fragment.searchItem.isVisible());
        tap("Sign out");
        // The negative button cancels: the user stays signed in locally and on the server, and the
        // stored credentials remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(executor);
        assertTrue(session().isSignedIn() && server.signedIn.contains("alice"));
        assertEquals("alice", app.credentialStore.getUserName(session()));

        tap("Sign out");
        // Confirming signs out on the server and clears the session user, the held and stored
        // credentials, the search item and the signed-in card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(executor);
        assertFalse(session().isSignedIn() || server.signedIn.contains("alice") || app.forumDataStore.hasCredentials());
        assertNull(app.credentialStore.getUserName(session()));
        assertNull(app.credentialStore.getPassword(session()));
        assertFalse(fragment.searchItem.isVisible());
        assertEquals("Account|Sign in|Sign up", card(activity, R.id.card_account));
    }

    @Test
    public void peopleShowsWithAConfigAndAnOpenMemberListToGuestsAllowedOrUsers() {
        // With guests denied the member list, People stays hidden until someone signs in.
        server.data.setProperty("config.guestMemberList", "0");
        open();
        settle(executor);
        assertEquals("Forum|Statistics", card(activity, R.id.card_forum));
        tap("Statistics");
        started(ForumStatisticsActivity.class);

        app.forumDataStore.setCredentials("bob", "builder");
        reload();
        assertEquals("Forum|People|Statistics", card(activity, R.id.card_forum));
        tap("People");
        started(ForumPeopleActivity.class);

        server.data.setProperty("config.memberListDisabled", "1");
        reload();
        assertEquals("Forum|Statistics", card(activity, R.id.card_forum));

        // With the server down, the config load fails and the config stays null, and without a
        // config People stays hidden even for a signed-in user.
        server.stop();
        reload();
        assertEquals("Forum|Statistics", card(activity, R.id.card_forum));
    }

    @Test
    public void refreshLoadsAgainAndIgnoresATapWhileItLoads() {
        open();
        settle(executor);
        Card before = ((CardViewNative) activity.findViewById(R.id.card_forum)).getCard();
        server.data.setProperty("config.guestMemberList", "0");
        session().config = null;
        // Both refreshes come before anything runs, yet only one task is queued: the second
        // arrives while the first load is pending and is ignored.
        refresh();
        refresh();
        assertEquals(1, executor.runAll());
        settle(executor);
        // A new Card object shows that the page rebuilt the forum card, which now reflects the
        // changed flag.
        assertNotSame(before, ((CardViewNative) activity.findViewById(R.id.card_forum)).getCard());
        assertEquals("Forum|Statistics", card(activity, R.id.card_forum));
    }

    @Test
    public void searchShowsOnceLoadedWithContrastingIconsAndStartsTheSearch() {
        open();
        // Hidden until the first load finishes.
        assertFalse(fragment.searchItem.isVisible());
        settle(executor);
        assertTrue(fragment.searchItem.isVisible());
        // With the configured action bar colour, the icon is white.
        assertEquals(Color.WHITE, color(fragment.searchItem.getIcon()));
        // Submitting the query starts the search screen with the text as ARG_SEARCH_QUERY and
        // collapses the search view.
        fragment.searchItem.expandActionView();
        ((SearchView) fragment.searchItem.getActionView()).setQuery("hymns", true);
        assertEquals("hymns", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(fragment.searchItem.isActionViewExpanded());

        // ColorHelper weighs this colour as 0.299·255 + 0.587·235 + 0.114·59 ≈ 220.9, which is at
        // least 128, so the icon turns black.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        activity.invalidateOptionsMenu();
        settle(executor);
        assertEquals(Color.BLACK, color(fragment.searchItem.getIcon()));
        // Five hex digits make Color.parseColor throw IllegalArgumentException. The failure is
        // logged through ErrorReporter and the icon is white again.
        app.configManager.config.ActionBarBgColor = "#FFEB3";
        activity.invalidateOptionsMenu();
        settle(executor);
        assertEquals(Color.WHITE, color(fragment.searchItem.getIcon()));
        // The first entry under the tag is this failure, so the earlier menus parsed their colours
        // without error.
        assertEquals("java.lang.IllegalArgumentException: Unknown color", ShadowLog.getLogsForTag("ErrorReporter").get(0).msg);
    }
}
