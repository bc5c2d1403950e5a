/*
 * Checks MainActivity's first start: the toolbar title, the drawer layout and the welcome dialog,
 * and then that the dialog's positive button creates the video player on the TV stream.
 * Preferences start empty in each Robolectric test, so the app sees a first start.
 */
package com.syravan.rodjalivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsWelcomeAndOkMakesTheTvPlayer() {
        // setup() runs create, start and resume, so the welcome dialog is already showing when it
        // is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Media Ahlussunnah wal Jama'ah", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);

        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertTrue(((TextView) welcome.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Rodja Streaming version 1.0"));
        // The player is created only after Ok; ScreenJobsTest shows that a merely created activity
        // has none.
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PlayerView playerView = activity.findViewById(R.id.video_view);
        assertNotNull(playerView.getPlayer());
        // Compares the media item's URI with the string resource, so the test follows whatever URL
        // the resource holds.
        assertEquals(activity.getString(R.string.media_url_hls_rodja),
                playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
