/*
 * Drives a live-streaming screen that plays either an HLS video stream in an in-activity ExoPlayer
 * or audio through AudioPlayerService, chosen by a mode switch, radio buttons for the radio
 * servers, and a checkbox for audio-only TV. Mode, server index and the audio-only flag persist in
 * one SharedPreferences file and are written on pause and stop. They are read back on start and
 * resume to restore the UI. The player is built in onStart/onResume and released in
 * onStop/onPause, split on SDK 23 as ExoPlayer's multi-window pattern does, and AudioPlayerService
 * reports its state back through a broadcast that RadioReceiver turns into the play/pause button
 * image. A drawer menu, the exit dialog and the about dialog open store, share, dial and SMS
 * intents. Rotating to landscape moves the PlayerView into a full-screen Dialog and back.
 */
package com.syravan.rodjalivetv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

public class MainActivity extends AppCompatActivity implements PlaybackPreparer, NavigationView.OnNavigationItemSelectedListener{


    /**
     * Intent extra key that carries a server index (0 to 4 below) to AudioPlayerService; every
     * start of the service in this class puts it.
     */
    public final static String AUDIOSERVER = "audioserver";

    /**
     * SharedPreferences key for isTVAudioOnly, written in onPause/onStop and read in onStart.
     */
    public final static String TVAUDIOONLY = "tvaudioonly";

    public final static int REQUEST_CODE_SERVICE = 800;

    private static final String TAG = "MainActivity";

    private static final String SHARED_PREFS = "sharePrefs";

    private static final String NUMBER_THIS_APP_OPEN = "appOpened";
    
    private static final String RADIOSERVER = "radioServer";

    private static final String FIRSTSTART = "firststart";

    private static final String VIDEOSTREAMING = "videostreaming";

    /**
     * Server indices sent as the AUDIOSERVER extra and stored under RADIOSERVER; values 0 to 3 map
     * to rb1 to rb4, and 4 is the audio-only TV stream chosen by the checkbox.
     */
    private static final int SERVER_IND_128KBPS = 0;

    private static final int SERVER_IND_24KBPS = 1;

    private static final int SERVER_INT_128KBPS = 2;

    private static final int SERVER_INT_24KBPS = 3;

    private static final int RODJATV_AUDIO_ONLY_97KBPS = 4;

    /**
     * One static meter shared by every player and data source factory, so bandwidth estimates
     * carry over when the player is rebuilt.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;

    private PlayerView playerView;

    private String appVersion;

    private TextView mPlayerText;

    /**
     * True while playerView sits inside mFullScreenDialog rather than playerFrame; the fullscreen
     * button and the dialog's back handler use it to pick the direction of the move.
     */
    private boolean mExoPlayerFullscreen = false;

    private FrameLayout mFullScreenButton;

    private ImageView mFullScreenIcon;

    private Dialog mFullScreenDialog;

    /**
     * Seeded into setPlayWhenReady when a player is built, and refreshed from the live player by
     * updateStartPosition before release.
     */
    private boolean startAutoPlay = true;

    /**
     * True when TV is heard through the audio service instead of the video player; it makes
     * onStart/onResume skip building the video player.
     */
    private boolean isTVAudioOnly = false;

    private DrawerLayout drawer;

    private long backPressedTime;

    int mCounterThisAppOpened = 0;

    private Button audioPlayerButton;

    private Button smsButton;

    private Button phoneButton;

    private FrameLayout playerFrame;

    private ProgressBar progressBar;

    private CheckBox tvAudioOnlyCheckBox;

    private TextView textViewContactInfo;

    private TextView audioChoiceLabel;

    private RadioGroup radioGroup;

    private RadioButton rb1, rb2, rb3, rb4;

    private DefaultTrackSelector trackSelector;

    private DefaultTrackSelector.Parameters trackSelectorParameters;

    private TrackGroupArray lastSeenTrackGroupArray;

    private Switch switchMedia;

    private boolean isFirstStart = true;

    private boolean isVideoStreaming = true;

    private int radioServer;

    /**
     * Mirrors whether the audio service is believed to be playing, so the next tap on
     * audioPlayerButton stops instead of starts; RadioReceiver overwrites it from the service's
     * reported status.
     */
    private boolean isAudioPlayerButtonClicked = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only updates the UI during the
     * activity's lifetime.
     */
    RadioReceiver receiver;

    private String radioPlayerStatus;

    private boolean isDestroy = false;

    private boolean isStop = false;

    private String adType = "DEBUG";

    /**
     * Captured from the player by updateStartPosition and reset to unset sentinels by
     * clearStartPosition.
     */
    private long startPosition;
    private int startWindow;

    /**
     * Request code matched in onActivityResult for the result of WelcomeActivity.
     */
    private static final int REQUEST_FOR_WELCOME_ACTIVITY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        appVersion = getString(R.string.app_version);

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // Only seeds the field; onStart and onResume read the flag again before they use it.
        isFirstStart = sharedPreferences.getBoolean(FIRSTSTART, true);

        Log.d(TAG, "onCreate: isFirstStart " + isFirstStart);

        receiver = new RadioReceiver();
        // The service broadcasts every status change under this one action, with the actual state
        // in the RADIO_STATUS extra.
        registerReceiver(receiver, new IntentFilter("RADIO_OFFLINE"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Media Ahlussunnah wal Jama'ah");

        // prevent the screen going to sleep while app is on foreground
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The toggle links the toolbar's home button to the drawer; syncState draws the icon that
        // matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        mCounterThisAppOpened = sharedPreferences.getInt(NUMBER_THIS_APP_OPEN, 0);

        playerView = findViewById(R.id.video_view);

        // Full screen mode
        initFullscreenDialog();
        initFullscreenButton();

        // Placeholder parameters; initializePlayer replaces them with the lowest-bitrate settings
        // whenever a player is built.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        progressBar = findViewById(R.id.progress_bar);

        phoneButton = findViewById(R.id.button_call);
        smsButton = findViewById(R.id.button_sms);
        audioPlayerButton = findViewById(R.id.audio_player_button);
        playerFrame = findViewById(R.id.video_view_frame);
        mPlayerText = findViewById(R.id.label_player);
        textViewContactInfo = findViewById(R.id.text_view_notif_contact);
        audioChoiceLabel = findViewById(R.id.text_label_audio_choice);

        progressBar.setVisibility(View.INVISIBLE);


        switchMedia = findViewById(R.id.switch_media);
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setVisibility(View.GONE);
        rb1 = findViewById(R.id.radio_button1);
        rb2 = findViewById(R.id.radio_button2);
        rb3 = findViewById(R.id.radio_button3);
        rb4 = findViewById(R.id.radio_button4);
        tvAudioOnlyCheckBox = findViewById(R.id.tv_audio_checkbox);

        // Spans use character offsets into this exact string: 0 to 19 is "Mohon diperhatikan,"
        // with its comma, and 37 to 43 is " hanya" with its leading space, so editing the text
        // shifts what gets styled.
        String text = "Mohon diperhatikan, bahwa contact ini hanya untuk sesi interaktif (tanya-jawab).";
        SpannableString ss = new SpannableString(text);

        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor("#a60000"));

        StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD_ITALIC);

        StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);

        // The dark red colour and bold italic both cover the same range, 37 to 43, so only that
        // word stands out in both ways.
        ss.setSpan(fcs1, 37, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(styleSpan1, 37, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(styleSpan2, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewContactInfo.setText(ss);

        audioPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches stop the service first, so a start never stacks on a running
                // instance and a stop leaves none behind.
                if (isAudioPlayerButtonClicked) {
                    isAudioPlayerButtonClicked = false;
                    stopService();
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_play));
                }
                else {
                    // Starts the service with the last selected server; the pause image is set
                    // later by RadioReceiver when the service reports PLAYING or BUFFERING.
                    isAudioPlayerButtonClicked = true;
                    stopService();
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, radioServer);
                    Util.startForegroundService(MainActivity.this, intent);
                }
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // In radio mode the player is released and the audio service stopped before the
                // dialer opens, so the stream does not keep playing during the call; in video mode
                // it only dials.
                if (isVideoStreaming) {
                    makePhoneCall("+620000000001");
                }
                else {
                    releasePlayer();
                    stopService();
                    makePhoneCall("+620000000001");
                }

            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                sendSms("+620000000002");
            }
        });

        switchMedia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked means radio mode: the video player is torn down, the keep-screen-on flag
                // dropped and the mode written to preferences at once.
                if (isChecked) {

                    audioPlayerButton.setVisibility(View.VISIBLE);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    tvAudioOnlyCheckBox.setChecked(false);

                    // Detaching the player from the view after release stops the view from holding
                    // the released instance.
                    releasePlayer();
                    playerView.setPlayer(null);
                    playerView.setVisibility(View.GONE);
                    mPlayerText.setVisibility(View.VISIBLE);
                    mPlayerText.setText("Radio Rodja\n AM 756");
                    audioPlayerButton.setVisibility(View.VISIBLE);
                    tvAudioOnlyCheckBox.setChecked(false);
                    isVideoStreaming = false;

                    SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(VIDEOSTREAMING, false);
                    editor.apply();

                    radioGroup.setVisibility(View.VISIBLE);
                    tvAudioOnlyCheckBox.setVisibility(View.INVISIBLE);

                    // Restores the saved server and checks its radio button; setChecked fires that
                    // button's listener, which restarts the audio service, so selecting the button
                    // is what starts playback here. Index 4 also selects rb1.
                    radioServer = sharedPreferences.getInt(RADIOSERVER, radioServer);
                    switch (radioServer) {
                        case SERVER_IND_128KBPS:
                            rb1.setChecked(true);
                            break;
                        case SERVER_IND_24KBPS:
                            rb2.setChecked(true);
                            break;
                        case SERVER_INT_128KBPS:
                            rb3.setChecked(true);
                            break;
                        case SERVER_INT_24KBPS:
                            rb4.setChecked(true);
                            break;
                        case RODJATV_AUDIO_ONLY_97KBPS:
                            rb1.setChecked(true);
                            break;
                    }

                    Log.d(TAG, "onCheckedChanged: Radio Streaming");

                }
                else {

                    // Unchecked means video mode: the current server is saved before the service
                    // is stopped, so switching back to radio restores it.
                    audioPlayerButton.setVisibility(View.GONE);

                    SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(VIDEOSTREAMING, true);
                    // The group is cleared after hiding so that the next setChecked on the saved
                    // button counts as a change and its listener fires again.
                    editor.putInt(RADIOSERVER, radioServer);
                    editor.apply();

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    stopService();
                    releasePlayer();
                    playerView.setVisibility(View.VISIBLE);
                    mPlayerText.setVisibility(View.INVISIBLE);
                    isVideoStreaming = true;

                    radioGroup.setVisibility(View.GONE);
                    radioGroup.clearCheck();

                    tvAudioOnlyCheckBox.setVisibility(View.VISIBLE);

                    // When audio-only TV was last active, checking the box hands playback to its
                    // listener instead of building the video player.
                    if (isTVAudioOnly) {

                        tvAudioOnlyCheckBox.setChecked(true);
                        Log.d(TAG, "onCheckedChanged: VideoStreaming Audio Only");

                    }
                    else {
                        initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                        Log.d(TAG, "onCheckedChanged: VideoStreaming");
                    }

                }
            }
        });

        // rb1 to rb4 share one pattern: on becoming checked, stop the service, restart it with
        // that button's index and record the index in radioServer; unchecking does nothing.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    stopService();
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, SERVER_IND_128KBPS);
                    Util.startForegroundService(MainActivity.this, intent);

                    Log.d(TAG, "onCheckedChanged: RadioRodjaServerInternational128kbps");

                    audioChoiceLabel.setText("Radio");
                    mPlayerText.setText("Radio Rodja\nAM 756 ");

                    radioServer = SERVER_IND_128KBPS;

                }
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    stopService();
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, SERVER_IND_24KBPS);
                    Util.startForegroundService(MainActivity.this, intent);

                    Log.d(TAG, "onCheckedChanged: RadioRodjaServerInternational128kbps");

                    audioChoiceLabel.setText("Radio");
                    mPlayerText.setText("Radio Rodja\nAM 756 ");

                    radioServer = SERVER_IND_24KBPS;

                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    stopService();
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, SERVER_INT_128KBPS);
                    Util.startForegroundService(MainActivity.this, intent);

                    Log.d(TAG, "onCheckedChanged: RadioRodjaServerInternational128kbps");

                    audioChoiceLabel.setText("Radio");
                    mPlayerText.setText("Radio Rodja\nAM 756 ");

                    radioServer = SERVER_INT_128KBPS;

                }
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    stopService();
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, SERVER_INT_24KBPS);
                    Util.startForegroundService(MainActivity.this, intent);

                    Log.d(TAG, "onCheckedChanged: RadioRodjaServerInternational24kbps");

                    audioChoiceLabel.setText("Radio");
                    mPlayerText.setText("Radio Rodja\nAM 756 ");

                    radioServer = SERVER_INT_24KBPS;

                }
            }
        });

        // Toggles between the video player and the audio service for the TV stream; both paths
        // release or stop the other side first so only one plays.
        tvAudioOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Hides the video and starts the service with index 4, and records 4 as
                // radioServer, so onPause saves it as the current server.
                if (isChecked) {
                    audioPlayerButton.setVisibility(View.VISIBLE);
                    isTVAudioOnly = true;
                    playerView.setVisibility(View.INVISIBLE);
                    mPlayerText.setVisibility(View.VISIBLE);
                    releasePlayer();
                    stopService();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
                    intent.putExtra(AUDIOSERVER, RODJATV_AUDIO_ONLY_97KBPS);
                    Util.startForegroundService(MainActivity.this, intent);

                    mPlayerText.setText("Rodja TV\n#Audio Only");

                    radioServer = RODJATV_AUDIO_ONLY_97KBPS;
                }
                else {
                    audioPlayerButton.setVisibility(View.GONE);
                    // Unchecking only brings the video back in video mode; in radio mode the radio
                    // switch listener unchecks the box without restarting video.
                    if (isVideoStreaming) {
                        stopService();
                        playerView.setVisibility(View.VISIBLE);
                        mPlayerText.setVisibility(View.INVISIBLE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                        isTVAudioOnly = false;
                    }
                }
            }
        });
    }

    /**
     * Shows the request code for any result, but only an OK result from the welcome screen on SDK
     * above 23 starts video; on 23 and below onResume handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        Toast.makeText(this, "Request Code: " + requestCode, Toast.LENGTH_SHORT).show();

        if (requestCode == REQUEST_FOR_WELCOME_ACTIVITY) {

            if (resultCode == RESULT_OK) {
                if (Util.SDK_INT > 23) {
                    initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                }
            }
        }
    }

    /**
     * Reloads mode, server and audio-only flag from preferences each start, since the radio
     * buttons and checkbox are reset or cleared on stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart: ");
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        isFirstStart = sharedPreferences.getBoolean(FIRSTSTART, true);
        isVideoStreaming = sharedPreferences.getBoolean(VIDEOSTREAMING, true);
        radioServer = sharedPreferences.getInt(RADIOSERVER, radioServer);
        isTVAudioOnly = sharedPreferences.getBoolean(TVAUDIOONLY, false);

        // On the very first launch the flag is cleared right away and the player waits until the
        // welcome dialog is dismissed with Ok.
        if (isFirstStart) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FIRSTSTART, false);
            editor.apply();

            String msg = "Rodja Streaming version " + appVersion + "\n\n"+
                    "Aplikasi yang memudahkan untuk mengakses Radio Rodja dan Rodja TV kapanpun dan dimanapun\n\n"+
                    "Silahkan di bagikan / share semoga menjadi ladang hidayah dan pahala.\n";

            new AlertDialog.Builder(this)
                    .setTitle("Assalamu'alaikum warahmatullahi wabarakatuh")
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (Util.SDK_INT > 23) {
                                initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                            }
                        }
                    })
                    .show();
        }
        else {

            // Video is started here only for SDK above 23, matching the release in onStop;
            // audio-only and radio modes are restored in onResume.
            if (isVideoStreaming) {

                if (!isTVAudioOnly) {
                    if (Util.SDK_INT > 23) {
                        playerView.setVisibility(View.VISIBLE);
                        mPlayerText.setVisibility(View.INVISIBLE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                    }
                }
            }
        }

    }

    /**
     * Counterpart of onStart for SDK 23 and below, where the player is built here and released in
     * onPause; the player == null test stops a second build on newer SDKs.
     */
    @Override
    public void onResume() {
        super.onResume();

        isStop = false;
        isDestroy = false;

        Log.d(TAG, "onResume: ");

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        isFirstStart = sharedPreferences.getBoolean(FIRSTSTART, true);
        isVideoStreaming = sharedPreferences.getBoolean(VIDEOSTREAMING, true);
        radioServer = sharedPreferences.getInt(RADIOSERVER, radioServer);

        // Uses the same FIRSTSTART flag as onStart; its Ok button builds the player only if none
        // exists yet or on SDK 23 and below.
        if (isFirstStart) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FIRSTSTART, false);
            editor.apply();

            new AlertDialog.Builder(this)
                    .setTitle("Disclaimer")
                    .setMessage("The content provided in this application is not hosted by us. We don't claim or own it. It is available free on Internet and is copyright of the respective owners. We just provide an organize way to stream it.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (Util.SDK_INT <= 23 || player == null) {
                                initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                            }

                        }
                    })
                    .show();
        }
        else {

            // Restores whichever mode was saved: video builds the player, audio-only checks the
            // checkbox, and radio checks the switch, each setChecked firing the matching listener
            // that starts playback.
            if (isVideoStreaming) {

                if (!isTVAudioOnly) {
                    if (Util.SDK_INT <= 23 || player == null) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
                    }
                }
                else {
                    // Fires the checkbox listener, which starts the audio service with index 4.
                    tvAudioOnlyCheckBox.setChecked(true);
                }

            }
            else {
                // Fires the switch listener if it was unchecked, which shows the radio group and
                // checks the saved server button; the group is then hidden again right after.
                switchMedia.setChecked(true);
                radioGroup.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Releases only on SDK 23 and below, where the activity may stay visible in multi-window mode
     * after pause on newer SDKs.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }

        // Saved here as well as in onStop, so state survives even if the process is killed after
        // pause.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RADIOSERVER, radioServer);
        editor.putBoolean(VIDEOSTREAMING, isVideoStreaming);
        editor.putBoolean(TVAUDIOONLY, isTVAudioOnly);
        editor.apply();
    }

    /**
     * Each stop increments the open counter in memory; it is persisted only by onBackPressed and
     * the exit dialog.
     */
    @Override
    public void onStop() {
        super.onStop();

        mCounterThisAppOpened++;

        Log.d(TAG, "onStop: ");

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }


        // Clearing the check lets onStart/onResume re-select the saved button and have its
        // listener fire again.
        radioGroup.clearCheck();

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RADIOSERVER, radioServer);
        editor.putBoolean(VIDEOSTREAMING, isVideoStreaming);
        editor.putBoolean(TVAUDIOONLY, isTVAudioOnly);
        editor.apply();
    }

    /**
     * The receiver must be unregistered here since it was registered in onCreate; releasing again
     * is harmless because releasePlayer returns early when player is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");

        unregisterReceiver(receiver);

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Builds a player only when none exists, then prepares it with the given URI; "video" selects
     * an HLS source and any other value a progressive source. Calling it again on a live player
     * re-prepares the existing instance without rebuilding it.
     */
    private void initializePlayer(String source, Uri uri) {

        if (player == null) {

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

            // Forces the lowest-bitrate track, so the adaptive factory never steps up to higher
            // variants.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder()

                    .setForceLowestBitrate(true)
                    .build();

            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());

            trackSelector.setParameters(trackSelectorParameters);

            // Reset so that onTracksChanged treats the first track set of the new player as new
            // and checks its support.
            lastSeenTrackGroupArray = null;

            player =
                    new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(BANDWIDTH_METER).build();

            player.addListener(new PlayerEventListener());
            // Uses the play state captured before the last release, so a paused player comes back
            // paused.
            player.setPlayWhenReady(startAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));

            playerView.setPlayer(player);
            // Lets the PlayerView's controls call preparePlayback to restart the stream after an
            // error or end.
            playerView.setPlaybackPreparer(this);
        }

        // Passing resetPosition true and resetState false starts the live stream at its default
        // position each time.
        if (source.equals("video")) {
            MediaSource mediaSource = buildMediaSourceVideoStreaming(uri);
            player.prepare(mediaSource, true, false);
        }
        else {
            MediaSource mediaSource = buildMediaSourceAudioStreaming(uri);
            player.prepare(mediaSource, true, false);
        }
    }

    /**
     * Saves play state and position before releasing, then drops references so the next
     * initializePlayer builds fresh objects.
     */
    private void releasePlayer() {

        if (player != null) {
            updateStartPosition();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Sticky immersive mode keeps status and navigation bars hidden; a swipe shows them briefly
     * and they hide again.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUiFullScreen() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    /**
     * Clearing all flags brings the system bars back when leaving landscape.
     */
    @SuppressLint("InlinedApi")
    private void normalScreen() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Landscape hides the call and SMS buttons and, in video mode only, moves the player to the
     * full-screen dialog; portrait reverses both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            phoneButton.setVisibility(View.INVISIBLE);
            smsButton.setVisibility(View.INVISIBLE);

            if (isVideoStreaming) {
                hideSystemUiFullScreen();
                openFullscreenDialog();
            }

        }
        else {

            phoneButton.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);

            if (isVideoStreaming) {
                normalScreen();
                closeFullscreenDialog();
            }
        }
    }

    /**
     * HLS for the TV video; "ua" is the user-agent string and the shared meter measures each
     * transfer.
     */
    private MediaSource buildMediaSourceVideoStreaming(Uri uri) {

        DefaultHttpDataSourceFactory httpDataSourceFactory =
                new DefaultHttpDataSourceFactory("ua", BANDWIDTH_METER);

        return new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(uri);
    }

    /**
     * A plain progressive stream for audio URIs, with the same user agent and meter as the HLS
     * source.
     */
    private MediaSource buildMediaSourceAudioStreaming(Uri uri) {

        return new ProgressiveMediaSource.Factory(
                new DefaultHttpDataSourceFactory(
                        "ua",
                        BANDWIDTH_METER)).createMediaSource(uri);
    }

    /**
     * Returns true only for source errors whose cause chain contains BehindLiveWindowException,
     * meaning playback fell behind the live window.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks each cause in turn, since the library may wrap the exception; a chain without it
        // ends at null and returns false.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Called by the PlayerView controls when the user asks to play again; it always re-prepares
     * the video stream.
     */
    @Override
    public void preparePlayback() {
        initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
    }

    /**
     * Rate Us and Share buttons run rate_us and share; Ok only closes the dialog.
     */
    private void about() {

        String msg = "Rodja Streaming version " + appVersion + "\n\n"+
                "Aplikasi yang memudahkan mengakses Radio Rodja dan Rodja TV kapanpun dan dimanapun\n\n"+
                "Silahkan di bagikan / share semoga menjadi ladang hidayah dan pahala.\n";

        new AlertDialog.Builder(this)
                .setTitle("Media Ahlussunah wal Jama'ah")
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        rate_us();
                    }
                })
                .setNeutralButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        share();
                    }
                })
                .show();
    }

    /**
     * Dispatches drawer entries by id; unknown ids fall through and the drawer still closes.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            about();
        } else if (id == R.id.nav_exit) {
            exit();
        } else if (id == R.id.nav_more) {
            more_apps();
        } else if (id == R.id.nav_share) {
            Toast.makeText(this, "Share", Toast.LENGTH_SHORT).show();
            share();
        } else if (id == R.id.nav_rate) {
            rate_us();
        } else if (id == R.id.nav_disclamer) {
            disclamer();
        } else if (id == R.id.nav_update) {
            check_for_updates();
        }

        // Returning true marks the item as selected in the navigation view.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Resolves a string resource and delegates to the String overload, which shows a long toast on
     * the application context.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only with a live player; Math.max clamps a negative content position to 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Restores autoplay and unset sentinels so the next prepare starts fresh, used after falling
     * behind the live window.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * The result returns through onActivityResult with REQUEST_FOR_WELCOME_ACTIVITY.
     */
    private void showWelcomeActivity() {

        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivityForResult(intent, REQUEST_FOR_WELCOME_ACTIVITY);
    }

    /**
     * Appends the store listing URL built from the package name to the message and offers a share
     * chooser.
     */
    private void share_it(String msg) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareText = msg +"\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        intent.putExtra(Intent.EXTRA_SUBJECT, "Rodja Live Streaming");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * Same text as share_it but targeted at one messaging app package; if no such app is
     * installed, startActivity throws and a toast reports it.
     */
    private void shareViaWhatsapp(String msg) {

        String share = msg +"\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, share);

        try {
            startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Whatsapp have not been installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The sms: URI opens a messaging app with the recipient filled in; nothing is sent
     * automatically.
     */
    private void sendSms(String phoneNumber) {

        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNumber));
        startActivity(smsIntent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number entered, so no call permission is needed.
     */
    private void makePhoneCall(String phoneNumber) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        startActivity(intent);
    }

    /**
     * The first back press closes an open drawer; otherwise the counter is saved and the exit
     * dialog shown instead of finishing directly.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Manual count for dialog show
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
            // Saves the counter before exit increments it again, so a cancelled exit still keeps
            // the count.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(NUMBER_THIS_APP_OPEN, mCounterThisAppOpened);
            editor.apply();

            exit();

        }
    }

    /**
     * A plain black dialog that holds playerView while full screen; its back handler moves the
     * view home before the dialog is dismissed.
     */
    private void initFullscreenDialog() {

        // Checking mExoPlayerFullscreen first avoids moving the view when the dialog is shown
        // without it.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    /**
     * Detaches playerView from its current parent before adding it to the dialog, since a view can
     * have only one parent.
     */
    private void openFullscreenDialog() {

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    /**
     * Moves playerView back into playerFrame from whatever parent holds it, then dismisses the
     * dialog and swaps the icon.
     */
    private void closeFullscreenDialog() {

        ((ViewGroup) playerView.getParent()).removeView(playerView);

        playerFrame.addView(playerView);

        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
    }

    /**
     * The button and icon come from the activity layout; a tap toggles based on
     * mExoPlayerFullscreen.
     */
    private void initFullscreenButton() {

        mFullScreenIcon = findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    /**
     * Increments the open counter and uses its parity to pick the negative button: with a count of
     * 3 it becomes 4, even, so the button reads Share; 5 would be odd and show Rate.
     */
    private void exit() {

        mCounterThisAppOpened++;

        Log.d(TAG, "exit: mCounterThisAppOpened = " + mCounterThisAppOpened);

        String act;

        // Parity alternates the prompt shown on each exit.
        if ((mCounterThisAppOpened % 2 ) == 0) {
            act = "Share";
        }
        else {
            act = "Rate";
        }

        new AlertDialog.Builder(this)
                .setTitle("Rodja Live Streaming")
                .setMessage("Are you sure to exit ?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Ok ends each mode its own way: radio saves counter and server and stops
                        // the service, audio-only TV stops the service, and video saves the
                        // counter with video mode and releases the player, all before finish.
                        if (!isVideoStreaming) {
                            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(NUMBER_THIS_APP_OPEN, mCounterThisAppOpened);
                            editor.putInt(RADIOSERVER, radioServer);
                            editor.apply();

                            stopService();

                            finish();
                        }
                        else {

                            // Audio-only playback lives in the service, so stopping the service is
                            // what ends it.
                            if (isTVAudioOnly) {
                                stopService();
                                finish();
                            }
                            else {
                                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt(NUMBER_THIS_APP_OPEN, mCounterThisAppOpened);
                                editor.putBoolean(VIDEOSTREAMING, true);
                                editor.apply();

                                releasePlayer();

                                finish();
                            }
                        }
                    }
                })
                .setNegativeButton(act, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The lambda reads act, which is effectively final once the if/else has
                        // assigned it.
                        if (act.equals("Share")) {
                            share();
                        }
                        else {
                            rate_us();
                        }
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Same text as the first-resume disclaimer, shown from the drawer with a single Ok.
     */
    private void disclamer() {

        new AlertDialog.Builder(this)
                .setTitle("Disclaimer")
                .setMessage("The content provided in this application is not hosted by us. We don't claim or own it. It is available free on Internet and is copyright of the respective owners. We just provide an organize way to stream it.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Tries the store app's scheme first and falls back to the web listing when no app handles it.
     */
    private void more_apps() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExamplePublisher")));
        }
    }

    /**
     * Opens the app's own store page, the same way rate_us does.
     */
    private void check_for_updates() {

        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Tries the store app first, then the web page if no activity handles the market scheme.
     */
    private void rate_us() {

        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Shares fixed promotional text through a chooser.
     */
    private void share() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareText = "Aplikasi yang memudahkan menonton saluran ahlussunnah wal jama'ah kapanpun dan dimanapun" +"\n\nhttp://share.example/app";

        intent.putExtra(Intent.EXTRA_SUBJECT, "Media Ahlussunnah wal jama'ah");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store out of this app's back stack, and MULTIPLE_TASK with the
        // document flag opens it in a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // NEW_DOCUMENT exists from API 21; older systems use the older clear-on-reset flag.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Reacts to player events: end-of-stream and error toasts, position capture on failure,
     * live-window recovery and unsupported-track warnings.
     */
    private class PlayerEventListener implements Player.EventListener {

        /**
         * A live stream ending means it is not being broadcast; the toast appears only in video or
         * audio-only TV mode.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                if (isVideoStreaming || isTVAudioOnly) {
                    Toast.makeText(MainActivity.this, "Rodja TV Live Streaming\nSaat ini tidak tersedia.",Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * A discontinuity while an error is pending saves the position for a later restart.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            // Save the position if playback has failed.
            if (player.getPlayerError() != null) {
                updateStartPosition();
            }
        }

        /**
         * Falling behind the live window is recovered by resetting the start state and
         * re-preparing the existing player; any other error shows an offline toast and saves
         * state.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer("video", Uri.parse(getString(R.string.media_url_hls_rodja)));
            } else {
                Toast.makeText(MainActivity.this, "Rodja TV Live Stream OFFLINE",Toast.LENGTH_SHORT).show();
                updateStartPosition();
            }
        }


        /**
         * Warns once per new track set when the device lacks a renderer for the video or audio
         * tracks.
         */
        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Reference comparison: the same array instance means nothing changed, so the toasts
            // are not repeated.
            if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
            lastSeenTrackGroupArray = trackGroups;

            }
        }
    }

    /**
     * Maps each RADIO_STATUS value from the service to the button image and toggle flag; PLAYING
     * and BUFFERING show pause, PAUSE, STOP and OFFLINE show play, and OFFLINE also suggests
     * another server.
     */
    class RadioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only admits this action, and the receiver reads the RADIO_STATUS extra
            // for the actual state.
            if (intent.getAction().equals("RADIO_OFFLINE")) {

                radioPlayerStatus = intent.getStringExtra("RADIO_STATUS");

                if (radioPlayerStatus.equals("PLAYING")) {
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_pause));
                    isAudioPlayerButtonClicked = true;
                }

                if (radioPlayerStatus.equals("PAUSE")) {
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_play));
                    isAudioPlayerButtonClicked = false;
                }

                if (radioPlayerStatus.equals("BUFFERING")) {
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_pause));
                    isAudioPlayerButtonClicked = true;
                }

                if (radioPlayerStatus.equals("STOP")) {
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_play));
                    isAudioPlayerButtonClicked = false;
                }

                if (radioPlayerStatus.equals("OFFLINE")) {
                    audioPlayerButton.setBackground(getResources().getDrawable(R.drawable.button_play));
                    isAudioPlayerButtonClicked = false;
                    Toast.makeText(context, "OFFLINE. Silahkan coba server lainnya.", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * No-arg helper that resolves to Context.stopService(Intent) for AudioPlayerService; the call
     * succeeds whether or not the service is running.
     */
    public void stopService() {

        Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
        stopService(intent);
    }

}
