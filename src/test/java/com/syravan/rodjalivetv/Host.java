package com.syravan.rodjalivetv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** What Android does for the app and Robolectric leaves to its caller. */
final class Host {

    private Host() {
    }

    /**
     * Lets the app run for ms of real time: the player's threads run on their own, and the main
     * looper's clock is kept level with the real one, as the live streams need.
     */
    static void run(long ms) throws InterruptedException {
        long start = System.nanoTime();
        for (long clock = 0, now; clock < ms; clock = now) {
            Thread.sleep(10);
            now = (System.nanoTime() - start) / 1_000_000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        }
    }

    /** Where a live player is in its stream: the live window's program date plus the position in it. */
    static long streamTime(Player player) {
        return player.getCurrentTimeline().getWindow(player.getCurrentWindowIndex(), new Timeline.Window())
                .windowStartTimeMs + player.getCurrentPosition();
    }

    /** The server index that an AudioPlayerService intent carries. */
    static int serverIndex(Intent serviceIntent) {
        assertEquals(AudioPlayerService.class.getName(), serviceIntent.getComponent().getClassName());
        return serviceIntent.getIntExtra(MainActivity.AUDIOSERVER, -1);
    }

    /** Runs the AudioPlayerService that the app last started, from the intent that it sent. */
    static ServiceController<AudioPlayerService> runStartedService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (Intent next; (next = shadowOf(application).getNextStartedService()) != null; ) {
            intent = next;
        }
        return Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
    }
}
