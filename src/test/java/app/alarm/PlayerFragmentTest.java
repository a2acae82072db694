package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrevex.deezalarm.MainActivity;
import com.garlemex.sdk.player.AbstractPlayerWrapper;
import com.garlemex.sdk.player.PlayerWrapper;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player page of MainActivity: play reaches PLAYING on the music-service stand-in, stop stops and releases it, even after play twice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @Test
    public void playThenStop() throws Exception {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(2);
        // The pager attaches page 2's fragment only once the main looper runs, so
        // fragmentCache.get(2) is read after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment page = (PlayerFragment) main.pagerAdapter.fragmentCache.get(2);

        // As many players alive as the SDK allows: Play builds none, and the page goes on.
        int alive = AbstractPlayerWrapper.alivePlayers;
        AbstractPlayerWrapper.alivePlayers = AbstractPlayerWrapper.MAX_PLAYERS;
        page.playButton.performClick();
        // Restored before any assert, so the later clicks build players against the real count
        // even if this check fails.
        AbstractPlayerWrapper.alivePlayers = alive;
        assertNull(page.player);

        page.playButton.performClick();
        PlayerWrapper first = page.player;
        page.playButton.performClick(); // Play twice: Stop below still leaves nothing playing
        // The player changes state on its own thread: up to 300 × 20 ms = 6 s, idling the main
        // looper so its callbacks are delivered.
        for (int k = 0; k < 300 && page.player.getPlayerState() != PlayerState.PLAYING; k++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlayerState.PLAYING, page.player.getPlayerState());

        // stop, then release, run on the player's own thread
        page.stopButton.performClick();
        for (int k = 0; k < 300 && page.player.getPlayerState() != PlayerState.RELEASED; k++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlayerState.RELEASED, page.player.getPlayerState());
        // The player replaced by the second Play must be released too, not only the one the page
        // still holds.
        assertEquals(PlayerState.RELEASED, first.getPlayerState());
    }
}
