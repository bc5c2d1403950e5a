/*
 * Exercises MainActivity's screen jobs apart from playing: the full-screen dialog, rotation, call
 * and SMS, the drawer menu's dialogs, share and store links, the back-press exit prompt, saving on
 * exit, remembering radio mode, and the welcome result. @Before stores firststart as false, so no
 * welcome dialog appears. Actions that the app posts run only when settle() idles the main looper,
 * so dialog checks call it first. Preferences are reached through the application, so they outlive
 * activities rebuilt within a test.
 */
package com.syravan.rodjalivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The screen's jobs besides playing, each through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * The web page that the rate and update items must open when no app answers the market URI.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.syravan.rodjalivetv";

    /**
     * Kept so tests can drive this same activity through configurationChange and pause and stop.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    /** Opens the app after its first start, so that no welcome dialog stands in the way. */
    @Before
    public void openApp() {
        // Written before the activity is built, since the activity reads it when created; commit()
        // is synchronous.
        prefs().edit().putBoolean("firststart", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharePrefs", Context.MODE_PRIVATE);
    }

    private Intent nextStartedActivity() {
        // Each call takes the oldest queued started activity, so checks follow the order of the
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the posted clicks run. */
    private static void settle() {
        // A second of looper time also runs anything posted with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether the drawer is open once its animation has run: frames that draw it move it on. */
    private static boolean isOpenWhenSettled(DrawerLayout drawer) {
        // Sixty 16 ms frames make about a second of animation; each computeScroll moves the drawer
        // one step, as drawing a frame would.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private static AlertDialog latestDialog() {
        // Settles first, so a dialog shown from a posted action already exists.
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs the item as if tapped, reaching the activity's navigation listener without the drawer
     * open.
     */
    private void selectMenuItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void fullScreenButtonAndBackMoveThePlayerIntoTheDialogAndBack() {
        View frame = activity.findViewById(R.id.video_view_frame);
        View playerView = activity.findViewById(R.id.video_view);
        ImageView icon = activity.findViewById(R.id.exo_fullscreen_icon);
        View button = activity.findViewById(R.id.exo_fullscreen_button);

        // Entering full screen moves the player view out of its frame into the dialog and shows
        // the exit icon.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotSame(frame, playerView.getParent());
        assertEquals(R.drawable.ic_fullscreen_exit, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The second click reverses both.
        button.performClick();
        assertFalse(dialog.isShowing());
        assertSame(frame, playerView.getParent());
        assertEquals(R.drawable.ic_fullscreen, shadowOf(icon.getDrawable()).getCreatedFromResId());

        button.performClick();
        // Back on the dialog must also return the view to its frame, or the view would stay in a
        // dismissed dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertSame(frame, playerView.getParent());
    }

    @Test
    public void landscapeInVideoModeGoesFullScreenAndHidesCallAndSms() {
        // assertSame shows the activity handles the rotation itself instead of being recreated, so
        // the player survives it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_call).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_sms).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(activity.findViewById(R.id.video_view_frame), activity.findViewById(R.id.video_view).getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_call).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_sms).getVisibility());
    }

    @Test
    public void callAndSmsOpenTheDialerAndMessagesAndRadioStopsFirst() {
        // In TV mode no service runs, so the call must stop none.
        activity.findViewById(R.id.button_call).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+620000000001"), call.getData());
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());

        activity.findViewById(R.id.button_sms).performClick();
        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:+620000000002"), sms.getData());

        // Radio mode starts the service; a call then stops it before the dialer opens.
        activity.findViewById(R.id.switch_media).performClick();
        activity.findViewById(R.id.button_call).performClick();
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        assertEquals(Intent.ACTION_DIAL, nextStartedActivity().getAction());
    }

    @Test
    public void drawerMenuDialogsShowAndEachItemClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        selectMenuItem(R.id.nav_about);
        AlertDialog about = latestDialog();
        assertTrue(text(about, android.R.id.message).startsWith("Rodja Streaming version 1.0"));
        assertEquals("Rate Us", about.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Share", about.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The item closes the drawer with an animation, so frames run before the check.
        assertFalse(isOpenWhenSettled(drawer));

        selectMenuItem(R.id.nav_disclamer);
        assertEquals("Disclaimer", text(latestDialog(), R.id.alertTitle));
    }

    @Test
    public void drawerMenuShareSendsTheShareTextThroughAChooser() {
        selectMenuItem(R.id.nav_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttp://share.example/app"));
    }

    @Test
    public void drawerMenuStoreLinksOpenTheStoreOrTheWeb() {
        // By default Robolectric records any started intent without resolving it, so the market
        // URIs go through.
        selectMenuItem(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=com.syravan.rodjalivetv"), nextStartedActivity().getData());
        selectMenuItem(R.id.nav_update);
        assertEquals(Uri.parse("market://details?id=com.syravan.rodjalivetv"), nextStartedActivity().getData());
        selectMenuItem(R.id.nav_more);
        assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), nextStartedActivity().getData());

        // No store app: only a browser answers.
        shadowOf(activity.getApplication()).checkActivities(true);
        // One browser entry answers both pages.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String morePage = "http://play.google.com/store/apps/developer?id=ExamplePublisher";
        for (String page : new String[] {STORE_PAGE, morePage}) {
            shadowOf(activity.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        selectMenuItem(R.id.nav_rate);
        assertEquals(Uri.parse(STORE_PAGE), nextStartedActivity().getData());
        selectMenuItem(R.id.nav_update);
        assertEquals(Uri.parse(STORE_PAGE), nextStartedActivity().getData());
        selectMenuItem(R.id.nav_more);
        assertEquals(Uri.parse(morePage), nextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDrawerElseAsksWithShareOrRateAndCancelStays() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no dialog is shown.
        activity.onBackPressed();
        assertFalse(isOpenWhenSettled(drawer));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed, back asks before exiting; the negative button offers Rate.
        activity.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals("Are you sure to exit ?", text(exit, android.R.id.message));
        assertEquals("Rate", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button cancels, and the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The next prompt offers Share instead of the first prompt's Rate.
        assertEquals("Share", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * Back then Ok; settle lets a posted finish run before the check.
     */
    private void exitWithOk() {
        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitOkSavesAndFinishesInEachMode() {
        // Exiting in TV mode stops the video player to IDLE, counts one opening and saves TV mode.
        Player video = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        exitWithOk();
        assertEquals(Player.STATE_IDLE, video.getPlaybackState());
        assertEquals(1, prefs().getInt("appOpened", 0));
        assertTrue(prefs().getBoolean("videostreaming", false));

        // The rebuilt activity reads the same preferences; the fourth button is index 3, which the
        // exit saves.
        openApp();
        activity.findViewById(R.id.switch_media).performClick();
        activity.findViewById(R.id.radio_button4).performClick();
        exitWithOk();
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        assertEquals(3, prefs().getInt("radioServer", 0));

        // Restores the TV mode value the first exit saved, so the next start has the video player
        // and the checkbox can switch to audio only.
        prefs().edit().putBoolean("videostreaming", true).commit();
        openApp();
        activity.findViewById(R.id.tv_audio_checkbox).performClick();
        shadowOf(activity.getApplication()).clearStartedServices();
        exitWithOk();
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
    }

    @Test
    public void radioModeAndServerAreRememberedForTheNextStart() {
        activity.findViewById(R.id.switch_media).performClick();
        activity.findViewById(R.id.radio_button3).performClick();
        // Stops without the exit dialog, so mode and server must already be stored by the time the
        // activity stops.
        controller.pause().stop();
        // Cleared so the next started service read is the one the new activity starts.
        shadowOf(activity.getApplication()).clearStartedServices();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switch_media)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_button3)).isChecked());
        // The third button is index 2, and the new activity starts the service on it.
        assertEquals(2, Host.serverIndex(shadowOf(activity.getApplication()).getNextStartedService()));
    }

    @Test
    public void welcomeOkReturnsResultOkAndTheResultStartsTheTvStream() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertTrue(welcome.isFinishing());

        // Only created, so the player does not exist yet; the result for request code 1000 with
        // RESULT_OK is what creates it here.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PlayerView playerView = activity.findViewById(R.id.video_view);
        assertNull(playerView.getPlayer());
        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.media_url_hls_rodja),
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
