/*
 * Plays one stream chosen by the start intent's AUDIOSERVER index in a foreground service and
 * broadcasts the player's state as a status word. Each start posts the notification first. It then
 * releases any earlier player and builds a new one, so a second start switches streams and the two
 * never play together. The player listener turns buffering, ready, ended and errors into
 * BUFFERING, PLAYING or PAUSE, STOP and OFFLINE. onDestroy releases the player and sends STOP.
 */
package com.syravan.rodjalivetv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Plays the audio stream whose index MainActivity sends in the AUDIOSERVER extra, in the
 * foreground, and reports its state by the "RADIO_OFFLINE" broadcast with a "RADIO_STATUS" extra.
 */
public class AudioPlayerService extends Service {

    /**
     * buildNotification registers this channel id on API 26 and later and also passes it to the
     * builder, so the two uses must stay equal for the notification to show there.
     */
    private static final String CHANNEL_ID = "radio";

    /**
     * Every start passes this same id to startForeground, so a restart replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /** The stream of each index: 0..3 are the four radio servers, 4 is the TV's audio alone. */
    private static final int[] STREAMS = {
            R.string.media_url_audio_ind_128kbps,
            R.string.media_url_audio_ind_24kbps,
            R.string.media_url_audio_int_128kbps,
            R.string.media_url_audio_int_24kbps,
            R.string.media_url_audio_tv_only};

    /**
     * Null before the first start and after onDestroy; at most one player exists, since each start
     * releases the one before.
     */
    private SimpleExoPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startForeground(NOTIFICATION_ID, buildNotification());

        // A start while a stream plays releases the old player, ending its connection and
        // listener; without this both streams would sound and both would broadcast.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_IDLE sends nothing; only these three states and errors reach the
                // receivers.
                if (playbackState == Player.STATE_BUFFERING) {
                    broadcastStatus("BUFFERING");
                } else if (playbackState == Player.STATE_READY) {
                    // READY reports PLAYING while playWhenReady is true and PAUSE otherwise.
                    broadcastStatus(playWhenReady ? "PLAYING" : "PAUSE");
                } else if (playbackState == Player.STATE_ENDED) {
                    broadcastStatus("STOP");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error, a refused connection included, becomes OFFLINE; the service
                // does not retry.
                broadcastStatus("OFFLINE");
            }
        });

        // A missing extra gives index 0, the first server; index 1 picks STREAMS[1]; an index
        // outside 0..4 throws ArrayIndexOutOfBoundsException.
        Uri uri = Uri.parse(getString(STREAMS[intent.getIntExtra(MainActivity.AUDIOSERVER, 0)]));
        // A progressive source reads the URL as one continuous body, which fits an endless radio
        // stream; "ua" is the User-Agent sent with each request.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("ua"))
                .createMediaSource(MediaItem.fromUri(uri)));
        // Set before prepare, so playback begins once enough is buffered and the first READY
        // reports PLAYING, after the first BUFFERING.
        player.setPlayWhenReady(true);
        player.prepare();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Guards a destroy that comes without any start.
        if (player != null) {
            player.release();
            player = null;
        }
        // STOP is sent even when no player existed, so receivers learn of every end of the
        // service.
        broadcastStatus("STOP");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only: returning null refuses binding.
        return null;
    }

    /**
     * Every status goes out on this one action, with the status word in the RADIO_STATUS extra.
     */
    private void broadcastStatus(String status) {
        Intent intent = new Intent("RADIO_OFFLINE");
        intent.putExtra("RADIO_STATUS", status);
        sendBroadcast(intent);
    }

    private Notification buildNotification() {

        // Channels exist only from API 26; creating an existing channel again only updates its
        // name, so doing it on each start changes nothing else.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // Tapping the notification opens MainActivity; flags 0 lets an existing PendingIntent with
        // this request code be reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, MainActivity.REQUEST_CODE_SERVICE,
                new Intent(this, MainActivity.class), 0);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(contentIntent)
                .build();
    }
}
