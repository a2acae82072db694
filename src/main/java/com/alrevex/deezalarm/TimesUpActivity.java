/*
 * Runs the full-screen wake-up screen shown when a saved timer alarm fires. It appears over the
 * lock screen and reads the alarm saved as JSON under "timer_alarm" in the default shared
 * preferences. It then fills in the clock, the label and a blurred album-art background. Sound is
 * driven by MusicRunnable, which a Handler reposts every 3 seconds: on its first real tick it
 * starts an SDK player, on the seventh it checks that player, and on the six-hundredth it stops
 * everything. When the player cannot start or is not playing, playFallbackAlarm loops the device
 * ringtone, and each caller checks fallbackActive first. The stop button, the back key, leaving
 * the screen and destruction all go through stopAlarm, which halts the ticks, the player,
 * vibration and ringtone and restores the stream volumes captured in onCreate.
 */
package com.alrevex.deezalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.AlbumPlayer;
import com.garlemex.sdk.player.PlayerWrapper;
import com.garlemex.sdk.player.PlaylistPlayer;
import com.garlemex.sdk.player.PodcastPlayer;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateCheckerFactory;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import app.device.network.util.DismissReceiver;
import com.google.gson.Gson;
import app.alarm.Alarm;
import app.alarm.AlarmPrefs;
import app.alarm.TimerFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Activity whose public fields double as shared state for the playback runnable and the SDK
 * listeners below. They are written in onCreate or by the runnable and read by the stop and
 * fallback paths, partly through the static accessors at the end.
 */
public class TimesUpActivity extends Activity {


    /**
     * Shared listener handed to the track and playlist players; the album, podcast and radio
     * players get their own anonymous listeners instead.
     */
    public PlayerWrapperListener playerListener;
    /**
     * Main-thread Handler created in onCreate that schedules MusicRunnable; stopAlarm clears every
     * pending post from it.
     */
    public  Handler handler;


    /**
     * Set true by the stop button and by the six-hundredth tick; the seventh tick reads it so that
     * a stopped alarm does not switch to the ringtone.
     */
    public boolean stopped;
    /**
     * Stream limits derived from volumePercent: the percentage times the stream's maximum,
     * truncated to an int, so 50 percent of a maximum of 7 gives 3.
     */
    public int musicMaxVolume;
    public int alarmMaxVolume;
    /**
     * Music and alarm stream levels read in onCreate before MusicRunnable is posted, so that
     * stopAlarm can put them back.
     */
    public int musicVolume;
    public int alarmVolume;
    /**
     * Assigned through setVibrator only when the first playback tick runs with vibration enabled,
     * so it may still be null when stopAlarm runs, which the null check there covers.
     */
    public Vibrator vibrator = null;
    public NetworkStateChecker networkStateChecker;
    public PlayerWrapper player;
    /**
     * Selects the player in the first playback tick: "track" or "catalog", "album", "playlist",
     * "podcast" or "flow". Any other value, including the default "bip", creates no player and
     * ends in the ringtone.
     */
    public String soundType = "bip";
    public boolean vibrateEnabled;
    /**
     * Starts as the system alarm tone; playFallbackAlarm tries the notification and then the
     * ringtone defaults when this is null.
     */
    public Uri ringtoneUri;
    public MusicRunnable musicRunnable;
    /**
     * Set by playFallbackAlarm before it starts the ringtone and never cleared here; every caller
     * checks it, so the looping ringtone is started once per screen.
     */
    public boolean fallbackActive = false;
    public MediaPlayer mediaPlayer;
    /**
     * Number of entries in the album or playlist. The random start position is drawn from 0 to one
     * less than this, so it must be at least 1 for those two types.
     */
    public int trackCount;
    public int volumePercent;
    public  int position;
    public int requestCode;
    public ImageView albumImageView;
    public String imageUrl;
    /**
     * Kept in a field because Picasso holds its Target only weakly, so a local target could be
     * collected before the image arrives.
     */
    public Target imageCallback;
    public String label;
    /**
     * Safe top inset of the display cutout in pixels, read in onAttachedToWindow and added to the
     * display height when sizing the background.
     */
    public int topInset = 0;


    /**
     * Tears down every sound source, stopping new work first. Removing all Handler posts keeps a
     * queued tick from starting a player or ringtone again, and stopping the runnable keeps it
     * from reposting itself. Only then are the player, vibration and ringtone halted. It can run
     * more than once, because the player is nulled after release and the other steps are guarded
     * by null or isPlaying checks.
     */
    public void stopAlarm() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (musicRunnable != null) {
            musicRunnable.stop();
        }


        // Stop and release come before dropping the reference so that the SDK frees its playback
        // resources; nulling it makes later calls skip this block.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if(vibrator != null){
            vibrator.cancel();
        }

        // The isPlaying guard leaves alone a ringtone that failed to prepare or was never started.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        if(requestCode%10 == 0)
            Log.d("WakeUp", "requestCode divisible par 10");

        // Restore the original music and alarm volumes
        AudioManager audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A flags value of 0 restores the level without showing the volume panel or playing a
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);

    }

    /**
     * Set up the window to draw over the lock screen, auto turn the screen on, and dismiss Keyguard.
     * Load the alarm settings saved in the preferences and start the music runnable, which plays the Deezer content or a fallback ringtone.
     * Create a stop button: when tapped, stop playback, clean up resources and close the activity.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, which is why
        // the background height later adds the cutout inset to the display height.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );

        CountDownLatch stopped = new CountDownLatch(1);

        //Clear timerState
        AlarmPrefs prefs = new AlarmPrefs(TimesUpActivity.this);
        // The timer is recorded as STOPPED in AlarmPrefs as soon as this screen opens, before any
        // sound is set up.
        prefs.setTimerState(TimerFragment.TimerState.STOPPED);

        this.stopped = false;

        Intent intent = getIntent();
        final boolean single = intent.getBooleanExtra("single", true);


        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Hardware volume keys on this screen adjust the music stream, while the fallback ringtone
        // plays on the alarm stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_timesup);

        networkStateChecker = NetworkStateCheckerFactory.wifiAndMobile();
        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        AudioManager audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);



        musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // Only onRequestException acts: a failed SDK request switches to the ringtone with the
        // connection-failure message unless the ringtone already plays.
        playerListener = new PlayerWrapperListener() {

            @Override
            public void onRequestException(Exception e, Object o) {
                e.printStackTrace();
                Log.d("DMA-DEBUG36", "Request Exception !");
                Log.d("DMA-DEBUG36", "Request Exception : " + e.getMessage());
                if(!fallbackActive)
                    playFallbackAlarm(getString(R.string.echec_cnx_dz));

            }

            @Override
            public void onPlayTrack(PlayableEntity playableEntity) {
                Log.d("DMA-DEBUG35", "TrackPlayer plays song !");

            }

            @Override
            public void onTrackEnded(PlayableEntity playableEntity) {

            }

            @Override
            public void onAllTracksEnded() {
            }



        };

        // Load the UI with the ringtone information
        Alarm alarm = null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        albumImageView = (ImageView) findViewById(R.id.album_img);
        TextView textViewStoredTime = (TextView) findViewById(R.id.textHour);
        TextView textViewLabel = (TextView) findViewById(R.id.textLabel);
        TextView textViewTitle = (TextView) findViewById(R.id.textTitle);

        Gson gson = new Gson();

        int flags = this.getIntent().getFlags();
        Log.d("DMA-DEBUG20", "WAKE UP.FLAGS : " + String.format("0x%08X", flags));

        long songId=0;
        String songTitle;

        try{
            Gson json = new Gson();
            // A missing key returns null, which leaves alarm null and selects the defaults below.
            String objString = sharedPreferences.getString("timer_alarm", null);

            if (objString != null) {
                alarm = json.fromJson(objString, Alarm.class);
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // Copies the saved alarm into fields; the two max volumes come from the saved percentage,
        // so 80 percent of a stream maximum of 15 gives 12.
        if (alarm != null){
            imageUrl = alarm.imageUrl;
            songId = alarm.songId;
            vibrateEnabled = alarm.vibrate;
            label = alarm.label;
            songTitle = alarm.title;
            soundType = alarm.type;
            trackCount = alarm.trackCount;
            volumePercent = alarm.volume;
            alarmMaxVolume = (int) ((float)volumePercent / 100.f * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            musicMaxVolume = (int) ((float)volumePercent / 100.f * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - Nombre de Tracks = " + trackCount);
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - music max = " + musicMaxVolume + " alarm max = " + alarmMaxVolume + " volume user = " + volumePercent);
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - alarm abosolute max = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - music abosolute max = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        }else {
            // Without a saved alarm there is no image, song id 0, no vibration, sound type "bip",
            // one track and 50 percent, and no player is created later, so the screen ends in the
            // fallback ringtone.
            imageUrl = "";
            songId = 0;
            vibrateEnabled = false;
            label = "";
            soundType = "bip";
            trackCount = 1;
            volumePercent = 50;
            alarmMaxVolume = (int) ((float)volumePercent / 100.f * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            musicMaxVolume = (int) ((float)volumePercent / 100.f * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }


        /*
            Blurs image Background
         */

        final RelativeLayout llBackground = (RelativeLayout) findViewById(R.id.wakeUpLayout);


        // Runs when Picasso delivers the album art: the original goes into the album view, and a
        // blurred, darkened copy scaled to the screen height goes behind the layout.
        imageCallback = new Target() { // this is your Target
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap result =  blurBitmap(TimesUpActivity.this,bitmap);

                // Identity matrix with an offset of -100 on red, green and blue and none on alpha,
                // which darkens every pixel of the blurred copy while keeping its transparency.
                float matrixData[] = {
                        1, 0, 0, 0, -100,
                        0, 1, 0, 0, -100,
                        0, 0, 1, 0, -100,
                        0, 0, 0, 1, 0};

                ColorMatrix matrix = new ColorMatrix(matrixData);



                // Create a new bitmap with the same dimensions
                Bitmap dest = Bitmap.createBitmap(result.getWidth(), result.getHeight(), result.getConfig());

                // Draw into it
                Canvas canvas = new Canvas(dest);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                // Drawing through the filtered Paint writes the darkened pixels into dest and
                // leaves result unchanged.
                canvas.drawBitmap(result, 0, 0, paint);

                // Failures here are only printed, so a missing view or a zero scaled size leaves
                // the screen without a background rather than ending the activity.
                try{
                    
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    albumImageView.setImageBitmap(bitmap);
                    // For a 600 by 400 image on a 2000-pixel-tall screen with an 80-pixel inset,
                    // the ratio is 1.5 and the background becomes 3000 wide and 2080 tall.
                    float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    ImageView ivBackground = (ImageView) findViewById(R.id.iv_background);
                    int bitmapHeight = topInset + height;
                    Log.d("DMA-DEBUG20","Wake Up. Dimensions -> h:"+height + "l: "+ width + "ration : " + ratio );
                    ivBackground.setImageBitmap(Bitmap.createScaledBitmap(dest,(int)(height * ratio), bitmapHeight,true));
                }catch(Exception e){
                    e.printStackTrace();
                }


                Log.d("WakeUp", "image : " + from.name());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d("WakeUp", "image load failed");
            }



        };

        /**
         *   UI Update
         */
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // Minutes are zero-padded and hours are not, so 07:05 shows as "7:05" and 19:30 as
        // "19:30".
        String min = (minute<10?"0":"")+minute;
        String time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+":"+min;

        Log.d("DMA-DEBUG20", "Wake Up Label = " + textViewLabel.getText());
        textViewStoredTime.setText(time);


        // Set up the stop button
        ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
        // Sets the stopped flag before stopAlarm so that a tick which still reads it skips the
        // ringtone switch, then closes the screen.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop everything and close the activity
                TimesUpActivity.this.stopped = true;
                stopAlarm();
                finish();
            }
        });

        Log.d("Wakeup", "RequestCode : " + requestCode);


        /**
         * Start Music
         */

        handler = new Handler();
        // The first post runs at once with runCount 0, which matches no case and only schedules
        // the next tick; playback therefore starts about 3 seconds after the screen opens.
        musicRunnable = new MusicRunnable(handler, this, songId, alarm);
        handler.post(musicRunnable);



        Log.d("WakeUp", "songId = " + songId);
        Log.d("WakeUp", "urlImage = " + imageUrl);



        Log.d("WakeUp", "Network available before check : " + networkStateChecker.isNetworkAvailable());
        // The SDK checker's answer before and after checkNetworkState appears only in the logs;
        // the playback decision in the first tick uses isNetworkAvailable.
        networkStateChecker.checkNetworkState(this);
        Log.d("DMA-DEBUG36 WakeUp", "Network available after check : " + networkStateChecker.isNetworkAvailable());
        Log.d("DMA-DEBUG35 WakeUp", "Network available after check : " + this.isNetworkAvailable());
        Log.d("DMA-DEBUG20 WakeUp", "Position : " + position);
        Log.d("DMA-DEBUG55", "TIMES UP ! ");

    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 101 each time the screen comes to the front.
        notificationManager.cancel(101);
    }

    /**
     * Tick-driven playback controller. Each run logs connectivity, acts only on tick counts 1, 7
     * and 600, then increments the count and reposts itself 3 seconds later while running is true.
     * At that pace tick 1 falls about 3 seconds in, tick 7 about 21 seconds in and tick 600 about
     * 30 minutes in.
     */
    public class MusicRunnable implements Runnable {
        public final Application application;
        public Handler handler;
        public Activity activity;
        /**
         * Cleared by stop(); a run that sees it false neither acts nor reposts, which ends the
         * loop.
         */
        public boolean running;
        public DeezerConnect deezerConnect;
        public int runCount = 0;
        public String appId = "YOUR_DEEZER_APP_ID";
        public Alarm alarmInfo;
        public long songId;

        /**
         * Builds the SDK connection from appId with the application context and tries to restore a
         * stored session into it. When no session is restored, it builds a fresh connection and
         * sets "log_again" in the default preferences, which apply writes asynchronously.
         */
        public MusicRunnable(Handler handler, Activity activity, long songId, Alarm alarm) {
            this.handler = handler;
            this.activity = activity;

            running = true;

            // Instantiate a DeezerConnect object
            SessionStore mSessionStore = new SessionStore();
            DeezerConnect.Builder deezerBuilder = com.garlemex.sdk.network.connect.DeezerConnect.forApp(appId);
            deezerConnect = deezerBuilder.withContext(getApplicationContext()).build();

            if (!mSessionStore.restore(deezerConnect, activity)) {
                Log.d("DMA-DEBUG35", "DeezerConnect before : ");
                deezerConnect = deezerBuilder.withContext(getApplicationContext()).build();
                SharedPreferences sharedPreferencesLog = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferencesLog.edit();
                editor.putBoolean("log_again", true);
                editor.apply();
            }

            Log.d("DMA-DEBUG35", "DeezerConnect after : ");
            Log.d("Wakeup", "RequestCode : " + requestCode);

            // The players in the first tick are built with the application rather than the
            // activity.
            application = activity.getApplication();
            this.songId = songId;
            this.alarmInfo = alarm;
        }

        public void stop() {
            running = false;
        }

        @Override
        public void run() {
            Log.d("DMA-DEBUG35 WakeUp", "Network available musicrunnable (" + runCount + ") : " +  isNetworkAvailable());
            if (running) {
                    switch (runCount) {

                        // Second check, about 18 seconds after playback started: a player that is
                        // neither playing nor waiting for data is stopped and replaced by the
                        // ringtone, unless the ringtone already plays or the user stopped the
                        // alarm.
                        case 7:
                            if (player != null && songId != 0) {
                                PlayerState mStateEnum = player.getPlayerState();
                                String mState = mStateEnum.toString();
                                Log.d("DMA-DEBUG40", "Player State " + mState + " Playerstate name : " + mStateEnum.name());
                                for(PlayerState i:PlayerState.values()) {
                                    Log.d("DMA-DEBUG40", "Player states : " + i.toString());
                                }
                                if(mStateEnum.name() == "PLAYING" || mStateEnum.name() == "WAITING_FOR_DATA"){
                                    Log.d("DMA-DEBUG40", "Player State OK"); //ok
                                }else {
                                    if(!isFallbackActive(TimesUpActivity.this) && !isStopped(TimesUpActivity.this)) {
                                        Log.d("DMA-DEBUG40", "SAVE THE DAY");
                                        player.stop();
                                        playFallbackAlarm(getString(R.string.echec_cnx_dz));
                                    }
                                    Log.d("DMA-DEBUG40", "Player State KO"); //pb
                                }
                            }else {
                                // With no player or a song id of 0, nothing can be playing from
                                // the SDK, so the ringtone starts if it has not already.
                                if(!isFallbackActive(TimesUpActivity.this))
                                    playFallbackAlarm(activity.getString(R.string.echec_cnx_dz));
                            }
                            break;
                        // Auto-dismiss after about 30 minutes of ringing: the same teardown as the
                        // stop button, a toast, then finish. stop() clears running, so the repost
                        // that still follows the switch runs once without acting.
                        case 600:
                            stopped = true;
                            stopAlarm();
                            Toast.makeText(activity, activity.getResources().getString(R.string.alarm_desactivee), Toast.LENGTH_SHORT).show();
                            stop();
                            finish();
                            break;
                        case 1:

                            try {
                                Log.d("DMA-DEBUG35 WakeUp", "Network available musicrunnable cpt = 1 ");

                                // Their return values are not read here; whether to stream rests
                                // on isNetworkAvailable below.
                                DismissReceiver.getNetworkType(activity);
                                DismissReceiver.checkNetwork(activity);

                                if(isNetworkAvailable()) {
                                    Log.d("DMA-DEBUG20 WakeUp", "Network available ");
                                    Log.d("DMA-DEBUG20", " songId -> " + songId);
                                    Log.d("DMA-DEBUG20", " tot -> " + getSoundType(TimesUpActivity.this));
                                    if (isVibrateEnabled(TimesUpActivity.this)) {

                                        // Pattern in milliseconds: no delay, 500 on, 500 off. On
                                        // API 26 and later the waveform repeats from index 0 with
                                        // default amplitude during the on step, while the older
                                        // call repeats from index 1.
                                        long[] pattern = {0, 500, 500};
                                        int[] amplitudes = {0, VibrationEffect.DEFAULT_AMPLITUDE, 0};

                                        // Stored in the field so that stopAlarm can cancel the
                                        // repeating vibration.
                                        vibrator = setVibrator(TimesUpActivity.this,(Vibrator) getSystemService(VIBRATOR_SERVICE));


                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            getVibrator(TimesUpActivity.this).vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 0));
                                        } else {
                                            getVibrator(TimesUpActivity.this).vibrate(pattern, 1);
                                        }
                                    }

                                    // Seeded with the current time and used only for the random
                                    // start position of albums and playlists.
                                    Random generator = new Random(System.currentTimeMillis());
                                    // Single-track types repeat forever through RepeatMode.ALL and
                                    // report errors to the shared listener.
                                    if (getSoundType(TimesUpActivity.this).equals("track") || getSoundType(TimesUpActivity.this).equals("catalog")) {

                                        // set TrackPlayer
                                        player = setPlayer(TimesUpActivity.this,new TrackPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                        PlayerState mStateEnum = player.getPlayerState();
                                        String mState = mStateEnum.toString();
                                        Log.d("DMA-DEBUG36", "Player State before start " + mState + " Playerstate name : " + mStateEnum.name());
                                        Log.d("DMA-DEBUG36", "TrackPlayer shall play song !");
                                        TrackPlayer trackPlayer = (TrackPlayer) player;
                                        trackPlayer.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
                                        trackPlayer.addPlayerListener(getPlayerListener(TimesUpActivity.this));
                                        trackPlayer.playTrack(songId);




                                    } else if (getSoundType(TimesUpActivity.this).equals("album")) {

                                            player = setPlayer(TimesUpActivity.this,new AlbumPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                            AlbumPlayer albumPlayer = (AlbumPlayer) player;
                                            // Random start from 0 to trackCount minus 1, so with
                                            // 12 tracks any position from 0 through 11;
                                            // Random.nextInt throws when trackCount is 0 or less.
                                            int randomPosition = generator.nextInt(trackCount);
                                            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - Nombre de Tracks = " + trackCount);
                                            // Own listener whose request errors show the
                                            // network-unavailable message rather than the
                                            // connection-failure one.
                                            albumPlayer.addPlayerListener(new PlayerWrapperListener() {

                                                @Override
                                                public void onPlayTrack(PlayableEntity playableEntity) {

                                                }

                                                @Override
                                                public void onTrackEnded(PlayableEntity playableEntity) {

                                                }

                                                @Override
                                                public void onAllTracksEnded() {

                                                }

                                                @Override
                                                public void onRequestException(Exception e, Object o) {
                                                    e.printStackTrace();
                                                    Log.d("DMA-DEBUG36", "Request Exception !");
                                                    Log.d("DMA-DEBUG36", "Request Exception : " + e.getMessage());
                                                    if(!fallbackActive)
                                                        playFallbackAlarm(getString(R.string.reseau_indispo));
                                                }



                                            });
                                            albumPlayer.playAlbum(songId, randomPosition);

                                    } else if (getSoundType(TimesUpActivity.this).equals("playlist")) {

                                        player = setPlayer(TimesUpActivity.this,new PlaylistPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                        PlaylistPlayer playlistPlayer = (PlaylistPlayer) player;
                                        // Same random start as albums, but the repeat mode below
                                        // is NONE rather than ALL.
                                        int randomPosition = generator.nextInt(trackCount);

                                        Log.d("DMA-DEBUG40", "WakeUp - OnCreate - playlist = " + playlistPlayer.getTracks().toString());


                                        playlistPlayer.addPlayerListener(getPlayerListener(TimesUpActivity.this));
                                        playlistPlayer.setRepeatMode(PlayerWrapper.RepeatMode.NONE);
                                        playlistPlayer.playPlaylist(songId, randomPosition);

                                    } else if (getSoundType(TimesUpActivity.this).equals("podcast")) {

                                        // Podcast played by id, with its own listener that
                                        // switches to the ringtone on request errors.
                                        player = setPlayer(TimesUpActivity.this,new PodcastPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                        final PodcastPlayer episodePlayer = (PodcastPlayer) player;
                                        episodePlayer.addPlayerListener(new PlayerWrapperListener() {
                                            @Override
                                            public void onPlayTrack(PlayableEntity playableEntity) {

                                            }

                                            @Override
                                            public void onTrackEnded(PlayableEntity playableEntity) {

                                            }

                                            @Override
                                            public void onAllTracksEnded() {

                                            }

                                            @Override
                                            public void onRequestException(Exception e, Object o) {
                                                e.printStackTrace();
                                                Log.d("DMA-DEBUG36", "Request Exception !");
                                                Log.d("DMA-DEBUG36", "Request Exception : " + e.getMessage());
                                                if(!fallbackActive)
                                                    playFallbackAlarm(getString(R.string.echec_cnx_dz));
                                            }


                                        });

                                        episodePlayer.playPodcast(songId);


                                    } else if (getSoundType(TimesUpActivity.this).equals("flow")) {


                                        // Radio started as a USER radio keyed by songId; its
                                        // listener adds a too-many-skips callback that does
                                        // nothing here.
                                        player = setPlayer(TimesUpActivity.this,new RadioPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                        RadioPlayer radioPlayer = (RadioPlayer) player;
                                        radioPlayer.addPlayerListener(new RadioPlayerListener() {
                                            @Override
                                            public void onPlayTrack(PlayableEntity playableEntity) {

                                            }

                                            @Override
                                            public void onTrackEnded(PlayableEntity playableEntity) {

                                            }

                                            @Override
                                            public void onAllTracksEnded() {

                                            }

                                            @Override
                                            public void onRequestException(Exception e, Object o) {
                                                e.printStackTrace();
                                                Log.d("DMA-DEBUG36", "Request Exception !");
                                                Log.d("DMA-DEBUG36", "Request Exception : " + e.getMessage());
                                                if(!fallbackActive)
                                                    playFallbackAlarm(getString(R.string.echec_cnx_dz));
                                            }

                                            @Override
                                            public void onTooManySkipsException() {

                                            }


                                        });
                                        radioPlayer.playRadio(RadioPlayer.RadioType.USER, songId);
                                    }

                                    Log.d("DMA-DEBUG20", " songId -> " + songId);
                                }else {
                                    // No connection at the first tick goes straight to the
                                    // ringtone with the network-unavailable message.
                                    if(!isFallbackActive(TimesUpActivity.this))
                                        playFallbackAlarm(getResources().getString(R.string.reseau_indispo));
                                }
                            } catch (TooManyPlayersExceptions tooManyPlayersExceptions) {
                                // Only printed: the check below or the seventh tick starts the
                                // ringtone if no player ends up running.
                                tooManyPlayersExceptions.printStackTrace();
                            }catch (DeezerError e) {
                                e.printStackTrace();
                                Log.d("WakeUp", "TrackPlayer init failed");
                                if(!isFallbackActive(TimesUpActivity.this))
                                    playFallbackAlarm(getResources().getString(R.string.echec_cnx_dz));
                            }catch (NullPointerException e){
                                // A null during player setup is only logged; with no player, the
                                // branch below still starts the ringtone.
                                Log.d("WakeUp", "TrackPlayer init failed");
                            }

                            /**
                             * UI update
                             */
                            if (player != null && songId != 0) {

                                TextView textViewLabel = (TextView) activity.findViewById(R.id.textLabel);
                                TextView textViewTitle = (TextView) activity.findViewById(R.id.textTitle);

                                textViewLabel.setText(alarmInfo.getLabel());
                                textViewTitle.setText(alarmInfo.getTitle());


                                Log.d("DMA-DEBUG20", "WakeUp : Song " + alarmInfo.getTitle());
                            } else {
                                Log.d("DMA-DEBUG20", "Default Ringtone : songId -> " + songId);
                                if(!isFallbackActive(TimesUpActivity.this))
                                    playFallbackAlarm("");
                            }
                            break;

                    }

                // Runs after every tick, acting or idle, that found running true on entry, keeping
                // the 3-second cadence.
                runCount++;
                handler.postDelayed(this, 3000);

            }
        }
    }

    /**
     * Cancels the scheduled AlarmReceiver broadcast for requestCode. It rebuilds a PendingIntent
     * matching it in request code and intent, then cancels it both in AlarmManager and itself. The
     * log reads requestCode divided by 10 as a position, so 35 maps to 3.
     */
    public void cancelAlarm(int requestCode){
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        Log.d("DMA-DEBUG42", "CancelAlarm requestCode = "+requestCode + " position " + requestCode/10);
    }

    /**
     * Blurs a reduced copy of the bitmap with RenderScript: the image is first scaled to 40
     * percent, so 500 by 300 becomes 200 by 120, then blurred at radius 7.5 and returned at that
     * smaller size. Downscaling first lets the fixed radius cover a larger share of the picture
     * with less work, and all RenderScript objects are destroyed before returning.
     */
    public static Bitmap blurBitmap(Context c,Bitmap bmp) {
        ScriptIntrinsicBlur blurScript;
        Allocation inAlloc;
        Allocation outAlloc;
        Bitmap blurredBitmap,image;
        float blurRadius = 7.5f;
        float downscaleRate = 0.4f;
        int width;
        int height;
        width = Math.round(bmp.getWidth() * downscaleRate);
        height = Math.round(bmp.getHeight() * downscaleRate);
        image = Bitmap.createScaledBitmap(bmp, width, height, false);

        // Output bitmap with the input's size and config, into which the blur result is copied.
        blurredBitmap = Bitmap.createBitmap(image);



        RenderScript rs = RenderScript.create(c);

        blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        inAlloc = Allocation.createFromBitmap(rs, image);
        outAlloc = Allocation.createFromBitmap(rs, blurredBitmap);

        blurScript.setRadius(blurRadius);
        blurScript.setInput(inAlloc);
        // forEach writes the blurred pixels into outAlloc, and copyTo moves them into
        // blurredBitmap.
        blurScript.forEach(outAlloc);

        outAlloc.copyTo(blurredBitmap);
        inAlloc.destroy();
        outAlloc.destroy();
        blurScript.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * Static setters store the value in the given activity and return it, so that a caller can
     * assign the field and use the value in one expression, as vibrator = setVibrator(...) does.
     */
    public static Vibrator setVibrator(TimesUpActivity activity,Vibrator vibrator) {
        activity.vibrator = vibrator;
        return vibrator;
    }

    public static PlayerWrapper setPlayer(TimesUpActivity activity,PlayerWrapper player) {
        activity.player = player;
        return player;
    }

    /**
     * Static getters return the matching public field of the given activity without any check.
     */
    public static boolean isFallbackActive(TimesUpActivity activity) {
        return activity.fallbackActive;
    }

    public static boolean setStopped(TimesUpActivity activity,boolean stopped) {
        activity.stopped = stopped;
        return stopped;
    }

    public static PlayerWrapper getPlayer(TimesUpActivity activity) {
        return activity.player;
    }

    public static PlayerWrapperListener getPlayerListener(TimesUpActivity activity) {
        return activity.playerListener;
    }

    public static int getTrackCount(TimesUpActivity activity) {
        return activity.trackCount;
    }

    public static boolean isStopped(TimesUpActivity activity) {

        return activity.stopped;
    }

    public static Vibrator getVibrator(TimesUpActivity activity) {
        return activity.vibrator;
    }

    public static String getSoundType(TimesUpActivity activity) {
        return activity.soundType;
    }

    public static int getPosition(TimesUpActivity activity) {
        return activity.position;
    }

    public static boolean isVibrateEnabled(TimesUpActivity activity) {

        return activity.vibrateEnabled;
    }

    /**
     * Switches to the looping device ringtone and shows message under the alarm label.
     * fallbackActive is set first so that listeners and ticks which check it do not start a second
     * MediaPlayer; the SDK player is released but its reference is kept.
     */
    public void playFallbackAlarm(String message){

        fallbackActive = true;

        if(player != null){
            player.release();
        }

        // When the alarm default set in onCreate is null, the notification sound and then the
        // ringtone are tried.
        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneUri == null) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        try {

             // Plays on the alarm stream and loops until stopAlarm stops it.
             mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(this, ringtoneUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A data source or prepare failure is only printed; the label below is still updated.
            e.printStackTrace();
        }



        TextView textViewLabel = (TextView) findViewById(R.id.textLabel);
        // The message goes on a new line under the label; an empty message leaves just the label
        // and a trailing line break.
        textViewLabel.setText(label + "\n" + message);
    }


    /**
     * Counts a network as available when one is active and CONNECTED or CONNECTING; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        boolean isAvailable = false;

        // Check for network connections
        if (activeNetworkInfo == null) {
            return false;
        } else if ((activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) || (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            isAvailable = true;
        }

        return isAvailable;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Get device top inset (i.e. height of the notch / punch)
        try {
            // getDisplayCutout returns null on a display without a cutout; the resulting
            // exception, like any other here, is caught and leaves the inset at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                topInset = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            }
        } catch (Exception e) {
            topInset = 0;
        }

        // Loading starts here, after topInset is read, so the background sizing in imageCallback
        // sees the inset; an empty URL loads nothing.
        if(!imageUrl.isEmpty())
            Picasso.get()
                .load(imageUrl)
                .into(imageCallback);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the sound and finishes the screen; the key is still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("DMA-DEBUG21","Wake Up,onKeyDown");
            stopAlarm();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserLeaveHint() {
        Log.d("DMA-DEBUG21","Wake Up,onUserLeaveHint");
        // Pressing Home or otherwise leaving the screen by user choice also dismisses the alarm
        // instead of leaving it ringing in the background.
        super.onUserLeaveHint();
        stopAlarm();
        finish();
    }

    @Override
    public void onDestroy() {
        // A screen the system destroys or recreates leaves no player, tick or ringtone behind.
        stopAlarm();
        // After stopAlarm has stopped it, the ringtone player's resources are freed.
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        super.onDestroy();
    }

}
