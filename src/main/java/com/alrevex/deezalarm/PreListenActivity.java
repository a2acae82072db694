/*
 * Shows a full-screen alarm screen over the lock screen. It reads an alarm from a JSON intent
 * extra, shows the current time and the cover art, and puts a blurred, darkened copy of the cover
 * behind them. It then starts a PlaybackRunnable on a main-thread Handler. The runnable ticks
 * every 3 seconds: on its second run it starts a streaming player chosen by the alarm's type, it
 * checks that player's state later, and it ends the screen after about half an hour. Every failure
 * path goes through showError, which sets errorShown and switches to a looping system ringtone;
 * callers test errorShown first, so the ringtone starts once. stopPlayback is the shared teardown
 * for the buttons, back, leaving the app, the timeout and destruction.
 */
package com.alrevex.deezalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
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
import android.view.View;
import android.view.ViewConfiguration;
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

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.alarm.Alarm;
import app.alarm.PlayerFragment;
import app.device.network.util.DismissReceiver;

import java.util.Calendar;
import java.util.Random;

/**
 * The fields are public and are reached by PlaybackRunnable and the anonymous listeners, mostly
 * through the static accessors further down. The runnable runs on the Handler created in onCreate.
 */
public class PreListenActivity extends Activity {
    /**
     * Height of the system navigation bar in pixels, set in onAttachedToWindow. It is 0 when the
     * device has a permanent menu key or the framework lacks the dimension. The Picasso target
     * adds it to the background height.
     */
    public int navigationBarHeight;
    public String alarmLabel;
    public PlayerWrapper player;
    /**
     * requestCode / 10, computed in onCreate; with the default -1, integer division gives 0. It is
     * only logged here.
     */
    public int position;
    // A preview is no scheduled alarm: -1 keeps stopPlayback from cancelling a real alarm's code.
    public int requestCode = -1;
    /**
     * Kept in a field so the activity holds a strong reference to the Picasso target for its whole
     * life.
     */
    public Target backgroundTarget;
    public boolean vibrate;
    public NetworkStateChecker networkStateChecker;
    public Uri ringtoneUri;
    public MediaPlayer mediaPlayer;
    public ImageView albumImage;
    /**
     * Set true at the tick-600 timeout. onUserLeaveHint and the tick-7 check test it so neither
     * acts after the screen has turned itself off.
     */
    public boolean deactivated;
    public boolean ignoreLeaveHint;
    /**
     * Read from the intent with true as the default; it is only logged.
     */
    public boolean single;
    public Handler handler;
    public int trackCount;
    /**
     * The alarm's volume as a percentage, 50 when there is no alarm; the two fields below scale it
     * to each stream's maximum.
     */
    public int userVolume;
    public int alarmVolume;
    public int musicVolume;
    public PlayerWrapperListener playerListener;
    public PlaybackRunnable playbackRunnable;
    public Vibrator vibrator = null;
    /**
     * Selects the player at tick 1. The values track, catalog, album, playlist, podcast and flow
     * each start a player. Any other value, including the default bip, starts none, so tick 1 ends
     * in the ringtone fallback.
     */
    public String playbackType = "bip";
    /**
     * Set only by showError; every caller of showError reads it first, so a second failure does
     * not restart the ringtone or rewrite the label.
     */
    public boolean errorShown = false;
    /**
     * Top safe inset of a display cutout in pixels, set in onAttachedToWindow on API 28 and later;
     * it stays 0 elsewhere or on failure.
     */
    public int statusBarInset = 0;

    /**
     * Tears everything down and can run more than once, because each step checks for null or state
     * first. The steps clear pending ticks, mark the runnable stopped, stop, release and null the
     * streaming player, cancel vibration, stop a playing ringtone without releasing it (onDestroy
     * does that), and cancel the matching scheduled broadcast.
     */
    public void stopPlayback() {
        Handler handler = this.handler;
        if (handler != null) {
            // A null token removes every callback and message posted to this handler, including
            // the next pending tick.
            handler.removeCallbacksAndMessages(null);
        }
        PlaybackRunnable runnable = this.playbackRunnable;
        if (runnable != null) {
            // Clearing the handler does not stop a run that is already executing, because run
            // reposts itself at its end. With running false, that last posted run skips its body
            // and posts nothing more.
            runnable.running = false;
        }
        PlayerWrapper playerWrapper = this.player;
        if (playerWrapper != null) {
            playerWrapper.stop();
            this.player.release();
            // Nulling the field makes the tick-1 and tick-7 checks see no player after teardown.
            this.player = null;
        }
        Vibrator vibrator = this.vibrator;
        if (vibrator != null) {
            vibrator.cancel();
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // Only request codes that are multiples of 10 reach AlarmManager. Example: requestCode 30
        // gives 30 % 10 == 0, so the broadcast PendingIntent for AlarmReceiver with code 30 is
        // cancelled; 0 also passes.
        if (requestCode % 10 == 0) {
            Log.d("WakeUp", "requestCode divisible par 10");
            Intent intent = new Intent(this, AlarmReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }
    }

    /**
     * The Picasso target reads both values computed here when it sizes the background. A bitmap
     * delivered before this callback would size it with 0 for both.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        // getIdentifier returns 0 when the framework defines no such dimension, and the identifier
        // > 0 test then yields a height of 0.
        int identifier = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = identifier > 0 && !hasPermanentMenuKey ? getResources().getDimensionPixelSize(identifier) : 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getRootWindowInsets or getDisplayCutout can return null, for example on a screen
                // with no cutout. The resulting exception is caught below and the inset stays 0.
                statusBarInset = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            }
        } catch (Exception e) {
            statusBarInset = 0;
        }
    }

    /**
     * The order of steps matters here. PlaybackRunnable reads requestCode in its constructor, and
     * later reads playbackType, vibrate, trackCount and playerListener; all of these are set
     * before handler.post starts the loop.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These flags let the screen appear over the lock screen, turn the display on and keep it
        // on while the alarm plays.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Lets the window extend under the system bars, which is why the background height adds
        // the cutout inset and the navigation bar height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        deactivated = false;
        this.single = getIntent().getBooleanExtra("single", true);
        Log.d("DMA-DEBUG24 WakeUp", "OnCreate, single = " + this.single);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_wakeup);
        networkStateChecker = NetworkStateCheckerFactory.wifiAndMobile();
        // The default alarm tone can be null on some devices; showError then tries the
        // notification and ringtone defaults.
        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Shared listener for the track and playlist players; the album, podcast and flow branches
        // attach their own. Each reports a request failure once through showError with the
        // connection-failure message.
        playerListener = new PlayerWrapperListener() {
            @Override
            public void onRequestException(Exception exc, Object obj) {
                exc.printStackTrace();
                Log.d("DMA-DEBUG36", "Request Exception !");
                Log.d("DMA-DEBUG36", "Request Exception : " + exc.getMessage());
                PreListenActivity activity = PreListenActivity.this;
                if (!activity.errorShown) {
                    activity.showError(activity.getString(R.string.echec_cnx_dz));
                }
            }

            @Override
            public void onAllTracksEnded() {
            }

            @Override
            public void onPlayTrack(PlayableEntity playableEntity) {
                Log.d("DMA-DEBUG35", "TrackPlayer plays song !");
            }

            @Override
            public void onTrackEnded(PlayableEntity playableEntity) {
            }
        };
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.albumImage = (ImageView) findViewById(R.id.album_img);
        TextView hourView = (TextView) findViewById(R.id.textHour);
        TextView labelView = (TextView) findViewById(R.id.textLabel);
        TextView titleView = (TextView) findViewById(R.id.textTitle);
        // A missing extra yields a null string, which Gson turns into a null alarm, and that
        // selects the defaults in the else branch.
        Alarm alarm = new Gson().fromJson(getIntent().getStringExtra("temporary alarm"), Alarm.class);
        // The extra's key is itself a string resource; without the extra, requestCode keeps its
        // initial -1.
        this.requestCode = getIntent().getIntExtra(getString(R.string.requestCode), this.requestCode);
        defaultSharedPreferences.getInt("snooze_inter", 10);
        int flags = getIntent().getFlags();
        Log.d("DMA-DEBUG20", "WAKE UP.FLAGS : " + String.format("0x%08X", flags));
        // Example: requestCode 30 gives position 3, and 35 also gives 3.
        this.position = this.requestCode / 10;
        long songId;
        String imageUrl;
        if (alarm != null) {
            imageUrl = alarm.imageUrl;
            songId = alarm.songId;
            this.vibrate = alarm.vibrate;
            this.alarmLabel = alarm.label;
            this.playbackType = alarm.type;
            this.trackCount = alarm.trackCount;
            this.userVolume = alarm.volume;
            // Example: volume 50 with an alarm-stream maximum of 7 gives 0.5 × 7 = 3.5, cast down
            // to 3; a music maximum of 15 gives 7.
            this.alarmVolume = (int) (this.userVolume / 100.0F * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            this.musicVolume = (int) (this.userVolume / 100.0F * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - Nombre de Tracks = " + this.trackCount);
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - music max = " + this.musicVolume + " alarm max = " + this.alarmVolume + " volume user = " + this.userVolume);
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - alarm abosolute max = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            Log.d("DMA-DEBUG35", "WakeUp - OnCreate - music abosolute max = " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {
            // A songId of 0 makes the check at the end of tick 1 fail, so the default case always
            // lands on the ringtone fallback.
            songId = 0L;
            this.vibrate = false;
            this.alarmLabel = "";
            this.playbackType = "bip";
            this.trackCount = 1;
            this.userVolume = 50;
            this.alarmVolume = (int) (this.userVolume / 100.0F * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            this.musicVolume = (int) (this.userVolume / 100.0F * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            imageUrl = "";
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.wakeUpLayout);
        this.backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                try {
                    // The cover is blurred and then darkened by 100 per colour channel, so the
                    // white text on top stays readable.
                    Bitmap background = PreListenActivity.applyBrightness(PreListenActivity.blurBitmap(PreListenActivity.this, bitmap), 1.0f, -100.0f);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    PreListenActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int heightPixels = displayMetrics.heightPixels;
                    int widthPixels = displayMetrics.widthPixels;
                    PreListenActivity.this.albumImage.setImageBitmap(bitmap);
                    // Width-to-height ratio of the cover; it sets the background's width from the
                    // screen height below.
                    float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                    ImageView imageView = (ImageView) PreListenActivity.this.findViewById(R.id.iv_background);
                    // Full screen height, including the cutout inset and the navigation bar
                    int height = PreListenActivity.this.statusBarInset + heightPixels + PreListenActivity.this.navigationBarHeight;
                    Log.d("DMA-DEBUG20", "Wake Up. Dimensions -> h:" + heightPixels + "l: " + widthPixels + "ration : " + ratio);
                    // The width is the screen height times the cover's ratio, not the screen
                    // width. Example: a square cover on a 1080x1920 screen gives a width of 1920;
                    // with an inset of 80 and a bar of 126, the height is 80 + 1920 + 126 = 2126.
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(background, (int) (heightPixels * ratio), height, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("WakeUp", "image : " + loadedFrom.name());
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapFailed(Exception exc, Drawable drawable) {
                Log.d("WakeUp", "image load failed");
            }
        };
        // An empty URL, which includes the no-alarm case, skips the load and leaves both images at
        // their layout defaults.
        if (!imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(this.backgroundTarget);
        }
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        // The hour is not padded but minutes are: 7:05 shows as "7:05" and 13:45 as "13:45".
        String time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + (minutes < 10 ? "0" : "") + minutes;
        Log.d("DMA-DEBUG20", "Wake Up Label = " + labelView.getText());
        hourView.setText(time);
        ((ImageButton) findViewById(R.id.snooze)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreListenActivity.requestSnooze(PreListenActivity.this);
            }
        });
        ((ImageButton) findViewById(R.id.deactivate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreListenActivity.this.dismissAlarm();
            }
        });
        Log.d("Wakeup", "RequestCode : " + this.requestCode);
        // A Handler created without a looper binds to this thread's looper, so every tick runs on
        // the UI thread and can touch views.
        this.handler = new Handler();
        this.playbackRunnable = new PlaybackRunnable(this.handler, this, songId, alarm);
        // post runs tick 0 at once. Tick 0 matches no branch; it only increments and reposts, so
        // playback is first attempted about 3 seconds later.
        this.handler.post(this.playbackRunnable);
        Log.d("WakeUp", "songId = " + songId);
        Log.d("WakeUp", "urlImage = " + imageUrl);
        Log.d("WakeUp", "Network available before check : " + this.networkStateChecker.isNetworkAvailable());
        this.networkStateChecker.checkNetworkState(this);
        Log.d("DMA-DEBUG36 WakeUp", "Network available after check : " + this.networkStateChecker.isNetworkAvailable());
        Log.d("DMA-DEBUG35 WakeUp", "Network available after check : " + isNetworkConnected());
        Log.d("DMA-DEBUG20 WakeUp", "Position : " + this.position);
    }

    /**
     * Leaving the screen with Home or a similar action ends it the same way as dismiss. The
     * exceptions are when the timeout has already deactivated it or ignoreLeaveHint is set.
     */
    @Override
    public void onUserLeaveHint() {
        Log.d("DMA-DEBUG21", "Wake Up,onUserLeaveHint");
        if (!this.deactivated && !this.ignoreLeaveHint) {
            Log.d("DMA-DEBUG23", "Wake Up, SNOOZE");
            stopPlayback();
            finish();
        }
        super.onUserLeaveHint();
    }

    /**
     * The bitmap is scaled to 40% before blurring, so 1000x1000 becomes 400x400. The blur then
     * covers a wider area once the result is scaled back up for the background.
     * createBitmap(scaled) supplies a same-size bitmap as the output target.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4f), Math.round(bitmap.getHeight() * 0.4f), false);
        Bitmap blurred = Bitmap.createBitmap(scaled);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, scaled);
        Allocation output = Allocation.createFromBitmap(renderScript, blurred);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; 7.5 lies in that range.
        scriptIntrinsicBlur.setRadius(7.5f);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(blurred);
        // Each RenderScript object is destroyed after the copy, so no native allocation outlives
        // the call.
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();
        return blurred;
    }

    public static Bitmap applyBrightness(Bitmap bitmap, float scale, float offset) {
        // The matrix multiplies each of R, G and B by scale and adds offset, with alpha unchanged.
        // Channel results are clamped to 0–255.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{scale, 0.0f, 0.0f, 0.0f, offset, 0.0f, scale, 0.0f, 0.0f, offset, 0.0f, 0.0f, scale, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        // A new bitmap of the same size and config receives the filtered drawing, so the input
        // bitmap is not modified. With scale 1 and offset -100, as the target calls it, a channel
        // of 150 becomes 50 and one of 60 becomes 0.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * These static getters and setters are how PlaybackRunnable and its listeners read and write
     * the activity's fields. The setters return the value they store.
     */
    public static Vibrator setVibrator(PreListenActivity activity, Vibrator vibrator) {
        activity.vibrator = vibrator;
        return vibrator;
    }

    public static PlayerWrapper setPlayer(PreListenActivity activity, PlayerWrapper player) {
        activity.player = player;
        return player;
    }

    public static boolean isErrorShown(PreListenActivity activity) {
        return activity.errorShown;
    }

    public static boolean setDeactivated(PreListenActivity activity, boolean deactivated) {
        activity.deactivated = deactivated;
        return deactivated;
    }

    public static Vibrator getVibrator(PreListenActivity activity) {
        return activity.vibrator;
    }

    public static PlayerWrapper getPlayer(PreListenActivity activity) {
        return activity.player;
    }

    public static PlayerWrapperListener getPlayerListener(PreListenActivity activity) {
        return activity.playerListener;
    }

    public static int getTrackCount(PreListenActivity activity) {
        return activity.trackCount;
    }

    public static boolean isDeactivated(PreListenActivity activity) {
        return activity.deactivated;
    }

    /**
     * Entry point for the snooze button's listener.
     */
    public static void requestSnooze(PreListenActivity activity) {
        activity.snooze();
    }

    public static String getPlaybackType(PreListenActivity activity) {
        return activity.playbackType;
    }

    public static boolean isVibrate(PreListenActivity activity) {
        return activity.vibrate;
    }

    /**
     * Used by the deactivate button and by back. It stops all sound and vibration, cancels the
     * matching scheduled broadcast, and closes the screen.
     */
    public void dismissAlarm() {
        stopPlayback();
        finish();
    }

    /**
     * Marks the error first so other callbacks and ticks skip their own fallback, then releases
     * any streaming player and plays a looping ringtone.
     */
    public void showError(String message) {
        this.errorShown = true;
        PlayerWrapper playerWrapper = this.player;
        if (playerWrapper != null) {
            playerWrapper.release();
        }
        // Fallback chain for the ringtone: the default alarm tone, then the default notification
        // tone, then the default ringtone.
        if (this.ringtoneUri == null) {
            this.ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (this.ringtoneUri == null) {
                this.ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        RingtoneManager.getRingtone(getApplicationContext(), this.ringtoneUri);
        try {
            // The player is assigned to the field before preparing, so stopPlayback and onDestroy
            // can reach it even if a later step fails.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(this, this.ringtoneUri);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            this.mediaPlayer.setLooping(true);
            // prepare is synchronous. A null URI or an unreadable source throws, the catch logs
            // it, and the label below is still updated.
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.textLabel)).setText(this.alarmLabel + "\n" + message);
    }

    /**
     * A network that is still CONNECTING counts as connected, so playback can start while it comes
     * up. No active network gives false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        NetworkInfo.State state = networkInfo.getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     * Stops playback and closes the screen. Apart from the broadcast cancel in stopPlayback,
     * nothing here touches the alarm schedule.
     */
    public final void snooze() {
        Log.d("DMA-DEBUG23", "Wake Up, SNOOZE");
        stopPlayback();
        finish();
    }

    /**
     * Back dismisses instead of only closing the screen, so sound and vibration stop as well.
     */
    @Override
    public void onBackPressed() {
        dismissAlarm();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window setup is repeated on every resume through the helper on WakeUpActivity.
        WakeUpActivity.configureWindow(this);
    }

    @Override
    public void onDestroy() {
        // A screen the system destroys or recreates leaves no player, tick or ringtone behind.
        stopPlayback();
        // This is the only place the ringtone player is released. stopPlayback has already stopped
        // it if it was playing.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Self-reposting task that drives the alarm's timeline on the activity's handler. It builds a
     * streaming connection once in its constructor, then uses the tick counter to decide what each
     * run does. running, set false by stop() or stopPlayback, ends the loop at the next run.
     */
    public class PlaybackRunnable implements Runnable {
        /**
         * Number of completed runs. The first run, posted directly, sees 0; later runs each come 3
         * seconds apart.
         */
        public int tick = 0;
        public String appId = "YOUR_DEEZER_APP_ID";
        public Handler handler;
        public Activity activity;
        public boolean running;
        public DeezerConnect deezerConnect;
        public final Application application;
        public long songId;
        public Alarm alarm;

        /**
         * Tries to restore a saved session into a fresh connection. If restoring fails, it builds
         * a new connection and sets the log_again flag in the default preferences.
         */
        public PlaybackRunnable(Handler handler, Activity activity, long songId, Alarm alarm) {
            this.handler = handler;
            this.activity = activity;
            this.running = true;
            SessionStore sessionStore = new SessionStore();
            DeezerConnect.Builder builder = DeezerConnect.forApp(this.appId);
            this.deezerConnect = builder.withContext(PreListenActivity.this.getApplicationContext()).build();
            if (!sessionStore.restore(this.deezerConnect, activity)) {
                Log.d("DMA-DEBUG35", "DeezerConnect before : ");
                PlayerFragment.logSession(this.deezerConnect);
                this.deezerConnect = builder.withContext(PreListenActivity.this.getApplicationContext()).build();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("log_again", true).apply();
            }
            Log.d("DMA-DEBUG35", "DeezerConnect after : ");
            PlayerFragment.logSession(this.deezerConnect);
            Log.d("Wakeup", "RequestCode : " + PreListenActivity.this.requestCode);
            this.application = activity.getApplication();
            this.songId = songId;
            this.alarm = alarm;
        }

        public void stop() {
            this.running = false;
        }

        // Runs every 3 seconds: tick 1 starts playback, tick 7 checks it, tick 600 turns the alarm off.
        @Override
        public void run() {
            Log.d("DMA-DEBUG35 WakeUp", "Network available musicrunnable (" + this.tick + ") : " + PreListenActivity.this.isNetworkConnected());
            // When running is false the run does nothing and does not repost, which is how the
            // loop stops.
            if (this.running) {
                // Start track for the album player. The tick-7 branch reuses it as a loop counter
                // starting at 0.
                int startIndex = 0;
                if (this.tick == 1) {
                    try {
                        Log.d("DMA-DEBUG35 WakeUp", "Network available musicrunnable cpt = 1 ");
                        String networkType = DismissReceiver.getNetworkType(this.activity);
                        DismissReceiver.checkNetwork(this.activity);
                        Log.d("DMA-DEBUG36 WakeUp", "Network type = " + networkType);
                        // Without a network no player is created, so the check after the try also
                        // sees no player, but errorShown then stops it from replacing this
                        // message.
                        if (!PreListenActivity.this.isNetworkConnected()) {
                            if (!PreListenActivity.isErrorShown(PreListenActivity.this)) {
                                PreListenActivity.this.showError(PreListenActivity.this.getResources().getString(R.string.reseau_indispo));
                            }
                        } else {
                            Log.d("DMA-DEBUG20 WakeUp", "Network available ");
                            Log.d("DMA-DEBUG20", " songId -> " + this.songId);
                            Log.d("DMA-DEBUG20", " tot -> " + PreListenActivity.getPlaybackType(PreListenActivity.this));
                            if (PreListenActivity.isVibrate(PreListenActivity.this)) {
                                // On API 26 and later, the segments are 0 ms silent, 500 ms at
                                // default amplitude and 500 ms silent, repeating from index 0. On
                                // older APIs the pattern alternates off and on (0 off, 500 on, 500
                                // off) and repeats from index 1.
                                long[] timings = {0L, 500L, 500L};
                                int[] amplitudes = {0, VibrationEffect.DEFAULT_AMPLITUDE, 0};
                                PreListenActivity.setVibrator(PreListenActivity.this, (Vibrator) PreListenActivity.this.getSystemService(Context.VIBRATOR_SERVICE));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    PreListenActivity.getVibrator(PreListenActivity.this).vibrate(VibrationEffect.createWaveform(timings, amplitudes, 0));
                                } else {
                                    PreListenActivity.getVibrator(PreListenActivity.this).vibrate(timings, 1);
                                }
                            }
                            // Seeded with the current time; only the album and playlist branches
                            // draw from it.
                            Random random = new Random(System.currentTimeMillis());
                            // The track and catalog types both play one track, repeated
                            // indefinitely through RepeatMode.ALL.
                            if (PreListenActivity.getPlaybackType(PreListenActivity.this).equals("track") || PreListenActivity.getPlaybackType(PreListenActivity.this).equals("catalog")) {
                                PreListenActivity.setPlayer(PreListenActivity.this, new TrackPlayer(this.application, this.deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                PlayerState playerState = PreListenActivity.getPlayer(PreListenActivity.this).getPlayerState();
                                Log.d("DMA-DEBUG36", "Player State before start " + playerState.toString() + " Playerstate name : " + playerState.name());
                                Log.d("DMA-DEBUG36", "TrackPlayer shall play song !");
                                TrackPlayer trackPlayer = (TrackPlayer) PreListenActivity.getPlayer(PreListenActivity.this);
                                trackPlayer.setRepeatMode(PlayerWrapper.RepeatMode.ALL);
                                trackPlayer.addPlayerListener(PreListenActivity.getPlayerListener(PreListenActivity.this));
                                trackPlayer.playTrack(this.songId);
                            } else if (PreListenActivity.getPlaybackType(PreListenActivity.this).equals("album")) {
                                PreListenActivity.setPlayer(PreListenActivity.this, new AlbumPlayer(this.application, this.deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                AlbumPlayer albumPlayer = (AlbumPlayer) PreListenActivity.getPlayer(PreListenActivity.this);
                                try {
                                    // Example: trackCount 12 gives a start index from 0 to 11. A
                                    // trackCount of 0 or less makes nextInt throw; the catch
                                    // leaves startIndex at 0.
                                    startIndex = random.nextInt(PreListenActivity.getTrackCount(PreListenActivity.this));
                                } catch (Exception ignored) {
                                }
                                Log.d("DMA-DEBUG35", "WakeUp - OnCreate - Nombre de Tracks = " + PreListenActivity.getTrackCount(PreListenActivity.this));
                                albumPlayer.addPlayerListener(new PlayerWrapperListener() {
                                    @Override
                                    public void onRequestException(Exception exc, Object obj) {
                                        exc.printStackTrace();
                                        Log.d("DMA-DEBUG36", "Request Exception !");
                                        Log.d("DMA-DEBUG36", "Request Exception : " + exc.getMessage());
                                        PreListenActivity activity = PreListenActivity.this;
                                        if (!activity.errorShown) {
                                            // Unlike the other listeners, the album listener
                                            // reports request failures with the
                                            // network-unavailable message.
                                            activity.showError(activity.getString(R.string.reseau_indispo));
                                        }
                                    }

                                    @Override
                                    public void onAllTracksEnded() {
                                    }

                                    @Override
                                    public void onPlayTrack(PlayableEntity playableEntity) {
                                    }

                                    @Override
                                    public void onTrackEnded(PlayableEntity playableEntity) {
                                    }
                                });
                                albumPlayer.playAlbum(this.songId, startIndex);
                            } else if (PreListenActivity.getPlaybackType(PreListenActivity.this).equals("playlist")) {
                                PreListenActivity.setPlayer(PreListenActivity.this, new PlaylistPlayer(this.application, this.deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                PlaylistPlayer playlistPlayer = (PlaylistPlayer) PreListenActivity.getPlayer(PreListenActivity.this);
                                try {
                                    random.nextInt(PreListenActivity.getTrackCount(PreListenActivity.this));
                                } catch (Exception ignored) {
                                }
                                Log.d("DMA-DEBUG40", "WakeUp - OnCreate - playlist = " + playlistPlayer.getTracks().toString());
                                playlistPlayer.addPlayerListener(PreListenActivity.getPlayerListener(PreListenActivity.this));
                                // The playlist plays once from its start, with no repeat.
                                playlistPlayer.setRepeatMode(PlayerWrapper.RepeatMode.NONE);
                                playlistPlayer.playPlaylist(this.songId);
                            } else if (PreListenActivity.getPlaybackType(PreListenActivity.this).equals("podcast")) {
                                PreListenActivity.setPlayer(PreListenActivity.this, new PodcastPlayer(this.application, this.deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                PodcastPlayer podcastPlayer = (PodcastPlayer) PreListenActivity.getPlayer(PreListenActivity.this);
                                podcastPlayer.addPlayerListener(new PlayerWrapperListener() {
                                    @Override
                                    public void onRequestException(Exception exc, Object obj) {
                                        exc.printStackTrace();
                                        Log.d("DMA-DEBUG36", "Request Exception !");
                                        Log.d("DMA-DEBUG36", "Request Exception : " + exc.getMessage());
                                        PreListenActivity activity = PreListenActivity.this;
                                        if (!activity.errorShown) {
                                            activity.showError(activity.getString(R.string.echec_cnx_dz));
                                        }
                                    }

                                    @Override
                                    public void onAllTracksEnded() {
                                    }

                                    @Override
                                    public void onPlayTrack(PlayableEntity playableEntity) {
                                    }

                                    @Override
                                    public void onTrackEnded(PlayableEntity playableEntity) {
                                    }
                                });
                                podcastPlayer.playPodcast(this.songId);
                            } else if (PreListenActivity.getPlaybackType(PreListenActivity.this).equals("flow")) {
                                PreListenActivity.setPlayer(PreListenActivity.this, new RadioPlayer(this.application, this.deezerConnect, new WifiAndMobileNetworkStateChecker()));
                                RadioPlayer radioPlayer = (RadioPlayer) PreListenActivity.getPlayer(PreListenActivity.this);
                                radioPlayer.addPlayerListener(new RadioPlayerListener() {
                                    @Override
                                    public void onRequestException(Exception exc, Object obj) {
                                        exc.printStackTrace();
                                        Log.d("DMA-DEBUG36", "Request Exception !");
                                        Log.d("DMA-DEBUG36", "Request Exception : " + exc.getMessage());
                                        PreListenActivity activity = PreListenActivity.this;
                                        if (!activity.errorShown) {
                                            activity.showError(activity.getString(R.string.echec_cnx_dz));
                                        }
                                    }

                                    @Override
                                    public void onAllTracksEnded() {
                                    }

                                    @Override
                                    public void onPlayTrack(PlayableEntity playableEntity) {
                                    }

                                    @Override
                                    public void onTooManySkipsException() {
                                    }

                                    @Override
                                    public void onTrackEnded(PlayableEntity playableEntity) {
                                    }
                                });
                                // The flow type starts a user radio, with songId as its id.
                                radioPlayer.playRadio(RadioPlayer.RadioType.USER, this.songId);
                            }
                            Log.d("DMA-DEBUG20", " songId -> " + this.songId);
                        }
                    } catch (TooManyPlayersExceptions e) {
                        e.printStackTrace();
                    } catch (DeezerError e) {
                        e.printStackTrace();
                        Log.d("WakeUp", "TrackPlayer init failed");
                        // A request error shows the connection-failure message once; the check
                        // below then sees errorShown and adds nothing.
                        if (!PreListenActivity.isErrorShown(PreListenActivity.this)) {
                            PreListenActivity activity = PreListenActivity.this;
                            activity.showError(activity.getResources().getString(R.string.echec_cnx_dz));
                        }
                    } catch (NullPointerException e) {
                        Log.d("WakeUp", "TrackPlayer init failed");
                    }
                    // A player object exists even when playback later fails. The labels here show
                    // the alarm's own label and title, and a missing player or zero song id
                    // falls back to the default ringtone.
                    if (PreListenActivity.getPlayer(PreListenActivity.this) != null && this.songId != 0L) {
                        TextView labelView = (TextView) this.activity.findViewById(R.id.textLabel);
                        TextView titleView = (TextView) this.activity.findViewById(R.id.textTitle);
                        // songId is non-zero only when it came from an alarm, so alarm is not null
                        // on this path.
                        labelView.setText(this.alarm.getLabel());
                        titleView.setText(this.alarm.getTitle());
                        Log.d("DMA-DEBUG20", "WakeUp : Song " + this.alarm.getTitle());
                    } else {
                        Log.d("DMA-DEBUG20", "Default Ringtone : songId -> " + this.songId);
                        if (!PreListenActivity.isErrorShown(PreListenActivity.this)) {
                            PreListenActivity.this.showError("");
                        }
                    }
                } else if (this.tick == 7) {
                    if (PreListenActivity.getPlayer(PreListenActivity.this) != null && this.songId != 0L) {
                        PlayerState playerState = PreListenActivity.getPlayer(PreListenActivity.this).getPlayerState();
                        Log.d("DMA-DEBUG40", "Player State " + playerState.toString() + " Playerstate name : " + playerState.name());
                        PlayerState[] states = PlayerState.values();
                        // startIndex is 0 on this path, so the loop logs every PlayerState value.
                        for (; startIndex < states.length; startIndex++) {
                            Log.d("DMA-DEBUG40", "Player states : " + states[startIndex].toString());
                        }
                        String result;
                        // A name other than PLAYING or WAITING_FOR_DATA takes the failure branch.
                        if (playerState.name() != "PLAYING" && playerState.name() != "WAITING_FOR_DATA") {
                            if (!PreListenActivity.isErrorShown(PreListenActivity.this) && !PreListenActivity.isDeactivated(PreListenActivity.this)) {
                                Log.d("DMA-DEBUG40", "SAVE THE DAY");
                                // The player is stopped here and released inside showError. The
                                // deactivated check keeps this from firing after the timeout.
                                PreListenActivity.getPlayer(PreListenActivity.this).stop();
                                PreListenActivity activity = PreListenActivity.this;
                                activity.showError(activity.getString(R.string.echec_cnx_dz));
                            }
                            result = "Player State KO";
                        } else {
                            result = "Player State OK";
                        }
                        Log.d("DMA-DEBUG40", result);
                    } else if (!PreListenActivity.isErrorShown(PreListenActivity.this)) {
                        PreListenActivity activity = PreListenActivity.this;
                        activity.showError(activity.getString(R.string.echec_cnx_dz));
                    }
                } else if (this.tick == 600) {
                    PreListenActivity.setDeactivated(PreListenActivity.this, true);
                    PreListenActivity.this.stopPlayback();
                    Activity host = PreListenActivity.this;
                    Toast.makeText(host, host.getResources().getString(R.string.alarm_desactivee), Toast.LENGTH_SHORT).show();
                    // The lines after this branch still increment and repost once; that last run
                    // finds running false and ends the loop.
                    stop();
                    PreListenActivity.this.finish();
                }
                this.tick++;
                // Reposting itself every 3000 ms is what keeps the loop going. Each tick is timed
                // from the end of the previous run, so runs drift slightly later than exact
                // multiples of 3 seconds.
                this.handler.postDelayed(this, 3000L);
            }
        }
    }
}
