/*
 * Screen with play, stop and state buttons that drives a radio player. onCreateView builds the
 * DeezerConnect object and wires the buttons. It then restores and logs a session saved in the
 * private "deezer-session" preferences and creates a player listener whose callbacks are all
 * empty. Play calls startPlayback, which stops any current player, restores the session again and
 * builds a new RadioPlayer from the fields deezerConnect, application and playerListener. Those
 * fields are set in onCreateView, so playback needs the view to exist first; stop stops and
 * releases the player, and state logs the session.
 */
package app.alarm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.PlayerWrapper;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.alrevex.deezalarm.R;

public class PlayerFragment extends Fragment {


    /**
     * Deezer Connect object
     */
    public DeezerConnect deezerConnect;
    /* Your Deezer Application ID, as defined in the Deezer app registration */
    public String APP_ID = "YOUR_DEEZER_APP_ID"; /* Put your own deezer-app-id */
    /**
     * Deezer application
     */
    public Application application;
    /**
     * Player
     */
    public PlayerWrapper player;
    /**
     * Player status listener
     */
    public RadioPlayerListener playerListener;


    public PlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // UTILITY METHOD : logs deezer connect session information

    public static void logSession(DeezerConnect mDeezerConnect) {
        // If any getter below throws, the exception is swallowed and the log still prints the
        // lines appended before it.
        StringBuilder sessionLog = new StringBuilder();
        try {
            sessionLog.append("AccesExpires : " + mDeezerConnect.getAccessExpires() + "\n");
            // Only whether a token exists is logged, never its value.
            sessionLog.append("Access Token : " + (mDeezerConnect.getAccessToken() != null ? "<hidden>" : "null") + "\n");
            sessionLog.append("AppId : " + mDeezerConnect.getAppId() + "\n");
            sessionLog.append("User Mail : " + mDeezerConnect.getCurrentUser().getEmail() + "\n");
            sessionLog.append("Session Valid : " + mDeezerConnect.isSessionValid() + "\n");
        } catch (Exception e) {

        }
        Log.d("DMA-DEBUG35", "DeezerConnect : \n" + sessionLog.toString());
    }

    // PLAYER : BASIC METHOD TO START PLAYING A RADIO
    public void startPlayback() {
        // A player already started is stopped first, so that Stop reaches the only one that plays.
        stopPlayback();
        // Session restore and player construction share one try block. If either step throws one
        // of the two caught exceptions, the stack trace is printed and nothing plays.
        try {
            SessionStore sessionStore = new SessionStore();
            sessionStore.restore(deezerConnect, getActivity());
            player = new RadioPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker());
        } catch (TooManyPlayersExceptions e) {
            e.printStackTrace();
            return;
        } catch (DeezerError e) {
            e.printStackTrace();
            return;
        }
        // Reached only when the new player was built.
        Enum state = player.getPlayerState();
        // getPlayerState() is read before the listener is added and the radio is started, so this
        // logs the state of a player that has not begun playing.
        Log.d("DMA-DEBUG36", "Player State before start " + state.toString() + " Playerstate name : " + state.name());
        Log.d("DMA-DEBUG36", "TrackPlayer shall play song !");

        ((RadioPlayer) player).addPlayerListener(playerListener);
        ((RadioPlayer) player).playRadio(RadioPlayer.RadioType.USER, 17798063L); // radioId
    }

    public void stopPlayback() {
        // Does nothing until startPlayback has built a player.
        if (null != player) {
            player.stop();
            player.release();
        }
    }


    public Button stateButton;
    public Button stopButton;
    public Button playButton;

    // FRAGMENT UI CREATION


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.test, container, false);

        // Mise en place : Deezer Connect
        // the application context is needed to instantiate the DeezerConnect object
        deezerConnect = DeezerConnect.forApp(APP_ID).withContext(getActivity().getApplicationContext()).build();

        // quick access to deez app instance
        this.application = getActivity().getApplication();

        //get buttons
        stateButton = layout.findViewById(R.id.state);
        // The button listeners only call the methods of this class. Play relies on deezerConnect
        // and application, set just above, and on playerListener, assigned further down in this
        // method, which finishes before any click can run.
        stopButton = layout.findViewById(R.id.stop);
        playButton = layout.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
            }
        });

        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logSession(deezerConnect);
            }
        });
        //Restore Deezer Session
        // instantiate a sessionstore
        SessionStore sessionStore = new SessionStore();

        // las session saved ?
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("deezer-session", Context.MODE_PRIVATE);
        // Logs only the key names stored under "deezer-session", not their values, to show whether
        // a session was saved.
        Log.d("DMA-DEBUG35", "DeezerPreferences : " + sharedPreferences.getAll().keySet());

        // restore reports whether a saved session was loaded into deezerConnect; the result is
        // only logged, and the screen is built either way.
        boolean restored = sessionStore.restore(deezerConnect, getActivity());
        final String[] permissions = new String[]{"basic_access", "manage_library", "listening_history"};

        // log whether the session was restored
        Log.d("DMA-DEBUG35", "restored : " + restored);

        // return session valid
        Log.d("DMA-DEBUG35", "Session valid : " + deezerConnect.isSessionValid());

        logSession(deezerConnect);

        // Creation of the playerListener
        this.playerListener = new RadioPlayerListener() {

            // Every callback is empty, so track ends, skips and request errors reach the listener
            // but have no effect.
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
            public void onRequestException(Exception e, Object o) {

            }

            @Override
            public void onTrackEnded(PlayableEntity playableEntity) {

            }
        };


        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement AlarmTimeListener throws a
        // RuntimeException, so the host activity must implement it; the cast reference is not
        // kept.
        if (context instanceof AlarmTimeListener) {
            AlarmTimeListener sCallback = (AlarmTimeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IMainActivity");
        }
    }
}
