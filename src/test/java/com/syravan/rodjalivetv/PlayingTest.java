/*
 * Exercises playback against a local HTTP stream server that starts before each test and stops
 * after it. The tests check that the TV playlist plays and moves on, and that each of the two
 * players shows its offline toast. They also check the radio service's broadcasts and the pitch of
 * the sound it plays, a server change restarting the service, and TV audio only swapping the video
 * for the service. Tests that need a dead server stop it themselves and null the field, so that
 * @After skips it.
 */
package com.syravan.rodjalivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import streamserver.StreamServer;

/** The jobs that play, against the stand-in stream server. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    /**
     * Null once a test has stopped the server itself.
     */
    private StreamServer server;

    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StreamServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the app on its first start and closes the welcome dialog with Ok. */
    private void openApp() {
        // Preferences are empty in each test, so setup shows the welcome dialog; its Ok creates
        // the TV player, and radio tests then click the switch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Player player() {
        return ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
    }

    /**
     * Gives the resource id the button's background was created from, so the play and pause icons
     * can be compared with R.drawable ids.
     */
    private int audioButtonIcon() {
        return shadowOf(activity.findViewById(R.id.audio_player_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tvStreamPlaysTheLivePlaylistAndMovesOn() throws Exception {
        openApp();
        // Three seconds of real time let the player fetch the playlist and buffer its first
        // segment.
        Host.run(3000);
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        long streamTime = Host.streamTime(player());
        Host.run(2000);
        // The stream time must gain at least 1500 of the 2000 ms: from 12:00:05.000 it must reach
        // 12:00:06.500, so a player stuck at one point fails.
        assertTrue(Host.streamTime(player()) >= streamTime + 1500);
    }

    @Test
    public void tvStreamWithTheServerDownShowsOffline() throws Exception {
        // The server is down before the app opens, so the first playlist request fails, and the 9
        // s wait lets the failure reach the toast.
        server.stop();
        server = null;
        openApp();
        Host.run(9000);
        assertEquals("Rodja TV Live Stream OFFLINE", ShadowToast.getTextOfLatestToast());
    }

    /** The tone of 16-bit mono PCM at 8 kHz, from its zero crossings. */
    private static double tone(byte[] pcm) {
        // Little-endian 16-bit samples, as the server's WAV stream carries them.
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int crossings = 0;
        for (int i = 1; i < samples.limit(); i++) {
            // Counts sign changes; a sine crosses zero twice in each cycle.
            if ((samples.get(i - 1) < 0) != (samples.get(i) < 0)) {
                crossings++;
            }
        }
        // Cycles per second: 3 s of a 550 Hz tone gives 24000 samples and 3300 crossings, and 3300
        // / 2 * 8000 / 24000 = 550. With no samples the result is NaN, which fails any comparison.
        return crossings / 2.0 * 8000 / samples.limit();
    }

    @Test
    public void radioModePlaysTheSavedServerAndTheButtonStopsIt() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Registered before the app opens, so every PCM buffer the shadow audio track receives is
        // collected in played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        openApp();
        // commit() writes at once, so the switch click below reads server 1.
        activity.getSharedPreferences("sharePrefs", Context.MODE_PRIVATE).edit().putInt("radioServer", 1).commit();

        activity.findViewById(R.id.switch_media).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_player).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_group).getVisibility());
        // The second button stands for index 1.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_button2)).isChecked());
        // Robolectric does not run a started service on its own; Host builds it from the last
        // start intent.
        ServiceController<AudioPlayerService> service = Host.runStartedService();
        assertEquals(1, Host.serverIndex(service.getIntent()));
        Host.run(3000);
        List<String> statuses = new ArrayList<>();
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            statuses.add(broadcast.getStringExtra("RADIO_STATUS"));
        }
        // subList(0, 2) throws when fewer than two broadcasts arrived; later statuses are not
        // checked.
        assertEquals(Arrays.asList("BUFFERING", "PLAYING"), statuses.subList(0, 2));
        assertEquals(R.drawable.button_pause, audioButtonIcon());
        // The server plays 440 + 110 * I Hz, so index 1 gives 550 Hz; the 10 Hz margin covers the
        // crossing count's rounding.
        assertEquals(550, tone(played.toByteArray()), 10);

        activity.findViewById(R.id.audio_player_button).performClick();
        // The button stops the service; the test destroys the controller itself, since Robolectric
        // does not.
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        assertEquals(R.drawable.button_play, audioButtonIcon());
        service.destroy();
    }

    @Test
    public void serverChoiceRestartsTheServiceOnItsIndex() {
        openApp();
        activity.findViewById(R.id.switch_media).performClick();
        // Built and destroyed without any Host.run, so no network is touched before the change of
        // server.
        Host.runStartedService().destroy();

        activity.findViewById(R.id.radio_button3).performClick();

        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        // The third button is index 2, sent with a new start after the stop.
        assertEquals(2, Host.serverIndex(shadowOf(activity.getApplication()).getNextStartedService()));
        assertEquals("Radio", ((TextView) activity.findViewById(R.id.text_label_audio_choice)).getText().toString());
    }

    @Test
    public void tvAudioOnlyReplacesTheVideoWithTheServiceAndBack() {
        openApp();
        Player video = player();

        activity.findViewById(R.id.tv_audio_checkbox).performClick();

        // Audio only stops the video player to IDLE and hides its view, and the service plays
        // index 4, the TV's audio alone.
        assertEquals(Player.STATE_IDLE, video.getPlaybackState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        assertEquals(4, Host.serverIndex(shadowOf(activity.getApplication()).getNextStartedService()));

        activity.findViewById(R.id.tv_audio_checkbox).performClick();

        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        // Going back builds a new player instead of resuming the stopped one.
        assertNotSame(video, player());
        assertNotNull(player());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void audioServiceOfflineShowsItsToastAndThePlayIcon() throws Exception {
        server.stop();
        server = null;
        openApp();
        activity.findViewById(R.id.switch_media).performClick();
        ServiceController<AudioPlayerService> service = Host.runStartedService();
        Host.run(500);
        // The button already shows pause before the service has reported anything.
        assertEquals(R.drawable.button_pause, audioButtonIcon());

        Host.run(9000);

        // The OFFLINE broadcast brings this toast and turns the icon back to play.
        assertEquals("OFFLINE. Silahkan coba server lainnya.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button_play, audioButtonIcon());
        service.destroy();
    }
}
