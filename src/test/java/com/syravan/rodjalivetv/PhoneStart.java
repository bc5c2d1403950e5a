/*
 * Starts the local stream server, opens MainActivity through setup(), and prints the title, the
 * mode and any showing dialog. It then prints the player's state and stream time once a second for
 * five seconds. Finally it draws the window's decor view into a bitmap and saves it as a PNG. The
 * server is stopped in finally, so a failure partway through still frees the port.
 */
package com.syravan.rodjalivetv;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Instant;

import streamserver.StreamServer;

/**
 * The app's start, not a test: it runs MainActivity as a phone's launcher would, with Robolectric
 * as the phone and the stand-in stream server of stubs/ for the streams, prints what the screen
 * shows and writes it to target/screen.png. The README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PhoneStart {

    /**
     * Indexed by getPlaybackState(), whose constants run from 1 for IDLE to 4 for ENDED, so slot 0
     * is never used.
     */
    private static final String[] STATES = {"", "IDLE", "BUFFERING", "READY", "ENDED"};

    @Test
    public void start() throws Exception {
        StreamServer server = StreamServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Switch radio = activity.findViewById(R.id.switch_media);
            CheckBox audioOnly = activity.findViewById(R.id.tv_audio_checkbox);
            System.out.println("Title:  " + activity.getSupportActionBar().getTitle());
            // The radio switch wins over the checkbox: a checked switch prints radio whatever the
            // checkbox holds.
            System.out.println("Mode:   " + (radio.isChecked() ? "radio" : audioOnly.isChecked() ? "TV audio only" : "TV"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null when no dialog has been shown; a dismissed dialog is skipped too.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText()
                        + "\n        " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            for (int second = 1; second <= 5; second++) {
                // Host.run keeps the main looper's clock level with real time, so the player's
                // live playlist reloads happen; with a frozen looper the player would stay where
                // it started.
                Host.run(1000);
                Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
                // No player prints none; otherwise, for example, a window starting at 12:00:00.000
                // with position 2400 ms prints 12:00:02.400.
                System.out.println("Player: " + (player == null ? "none" : STATES[player.getPlaybackState()]
                        + " at " + Instant.ofEpochMilli(Host.streamTime(player)) + " of the stream"));
            }

            View screen = activity.getWindow().getDecorView();
            // The decor view was measured during setup at the 360 by 720 dp qualifier, so its size
            // is the screen's.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect; the path is relative to
                // the working directory, whose target folder must exist.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
