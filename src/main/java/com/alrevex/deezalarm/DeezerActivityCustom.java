/*
 * Shows the menu of music sources and returns the chosen item to its caller. The catalog, track,
 * album and playlist entries open DeezerActivity for a result with request code 2 and the matching
 * type. onActivityResult passes an OK result on unchanged and finishes, so the pick crosses both
 * screens. Flow needs no list and returns the signed-in user's id and pictures directly. onCreate
 * restores the stored session first; without one, it disables the library entries and starts the
 * sign-in, whose success saves the session and re-enables them.
 */
package com.alrevex.deezalarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;

import app.alarm.PurchasePrefs;

public class DeezerActivityCustom extends AppCompatActivity
{
  public String appId = "YOUR_DEEZER_APP_ID";
  public DeezerConnect deezerConnect;
  /**
   * Purchase state; the banner is attached only when isPurchased is false.
   */
  public PurchasePrefs adGate;

  public void onCreate(Bundle savedInstanceState) {
    androidx.appcompat.app.ActionBar bar = getSupportActionBar();

    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setTitle(getResources().getString(R.string.choisir_chanson));
      bar.show();
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deezer_custom);

    // Construction and the banner attach are wrapped so a failure leaves the menu usable without
    // ads; if construction fails, adGate stays null and the later isPurchased call throws into its
    // own catch.
    try {
      adGate = new PurchasePrefs(this);
    } catch (Exception e) {}

    // Create deezer Connect object
    deezerConnect = DeezerConnect.forApp(appId)
            .withContext(getApplicationContext())
            .build();

    // Scopes requested when the sign-in runs below.
    String[] permissions = new String[4];
    permissions[0] = "basic_access";
    permissions[1] = "manage_library";
    permissions[2] = "offline_access";
    permissions[3] = "listening_history";

    // The store and preferences are used again by the sign-in callback, which saves the session
    // through the same store.
    SessionStore sessionStore = new SessionStore();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    sp.getBoolean("show_dialog_new", true);

    RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.content_dac);

    App appli = (App) getApplication();

    try {
      if (!adGate.isPurchased()) {
        appli.attachAdView(mainLayout);
      }
    } catch (Exception e) {}

    LinearLayout catalogLayout = (LinearLayout) findViewById(R.id.deezer_catalog);
    LinearLayout trackLayout = (LinearLayout) findViewById(R.id.music);
    LinearLayout albumLayout = (LinearLayout) findViewById(R.id.album);
    LinearLayout playlistLayout = (LinearLayout) findViewById(R.id.playlist);
    LinearLayout flowLayout = (LinearLayout) findViewById(R.id.flow);

    // Button listener
    catalogLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent data = new Intent(DeezerActivityCustom.this,DeezerActivity.class);
        Log.d("DMA-DEBUG35", "DeezerActivityCustom, click on deez catalog detected");

        data.putExtra("type", "catalog");
        startActivityForResult(data, 2);
      }
    });

    trackLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent data = new Intent(DeezerActivityCustom.this, DeezerActivity.class);

        data.putExtra("type", "track");
        startActivityForResult(data, 2);
      }
    });

    albumLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent data = new Intent(DeezerActivityCustom.this, DeezerActivity.class);

        data.putExtra("type", "album");
        startActivityForResult(data, 2);
      }
    });

    playlistLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent data = new Intent(DeezerActivityCustom.this,DeezerActivity.class);

        data.putExtra("type", "playlist");
        startActivityForResult(data, 2);
      }
    });

    flowLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Log.d("DMA-DEBUG34 Click->", "click sur flow");
        Intent data = new Intent();
        String title = getString(R.string.flow);
        // Flow uses the user's id as songId and sends nbTracks 0. This runs only with a session
        // (restored, or saved by the sign-in), because otherwise the entry is disabled below.
        long songId = deezerConnect.getCurrentUser().getId();
        String urlImage = deezerConnect.getCurrentUser().getBigImageUrl();
        String smallUrl = deezerConnect.getCurrentUser().getMediumImageUrl();

        data.putExtra("type", "flow");
        data.putExtra(getString(R.string.song), title);
        data.putExtra(getString(R.string.songId), songId);
        data.putExtra(getString(R.string.urlImage), urlImage);
        data.putExtra("smallUrl", smallUrl);
        data.putExtra("nbTracks", 0);

        setResult(RESULT_OK, data);
        finish();
      }
    });

    // Without a restored session, all library entries are disabled and the "log_again" flag is
    // set. Only the public catalog stays usable until the sign-in succeeds.
    if (!sessionStore.restore(deezerConnect, this)) {
      trackLayout.setEnabled(false);
      trackLayout.setAlpha(0.3f);

      albumLayout.setEnabled(false);
      albumLayout.setAlpha(0.3f);

      playlistLayout.setEnabled(false);
      playlistLayout.setAlpha(0.3f);

      flowLayout.setEnabled(false);
      flowLayout.setAlpha(0.3f);

      sp.edit().putBoolean("log_again", true).apply();

      // The service's sign-in: once approved, the session is saved and the library entries work.
      deezerConnect.authorize(this, permissions, new DialogListener() {
        public void onComplete(Bundle values) {
          sessionStore.save(deezerConnect, DeezerActivityCustom.this);
          sp.edit().putBoolean("log_again", false).apply();
          for (View entry : new View[] {trackLayout, albumLayout, playlistLayout, flowLayout}) {
            entry.setEnabled(true);
            entry.setAlpha(1f);
          }
        }

        public void onCancel() {}

        public void onException(Exception exception) {
          Log.d("DMA-DEBUG34", "sign-in failed : " + exception.getMessage());
        }
      });
    }

    Log.d("DMA-DEBUG34 onCreate->", "acess_token = " + (deezerConnect.getAccessToken() != null ? "<redacted>" : "null"));
    // Reads the saved token only to log whether one exists; "none" is the default when the key is
    // absent.
    SharedPreferences sessionPrefs = this.getSharedPreferences("deezer-session", MODE_PRIVATE);
    String accessToken = sessionPrefs.getString("access_token", "none");
    Log.d("DMA-DEBUG36 DAC", "Access_Token : " + ("none".equals(accessToken) ? accessToken : "<redacted>"));
  }

  /**
   * A cancelled pick leaves this menu open so another source can be chosen; an OK pick is passed
   * on exactly as it arrived.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 2 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }

  /**
   * Back cancels, as Up and the home button below do.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if ((keyCode == KeyEvent.KEYCODE_BACK))
    {
      Intent data = new Intent();
      setResult(DeezerActivityCustom.RESULT_CANCELED, data);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onNavigateUp()
  {
    setResult(DeezerActivityCustom.RESULT_CANCELED, new Intent());

    finish();

    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      setResult(DeezerActivityCustom.RESULT_CANCELED, new Intent());

      finish();

      return true;
    }

    else
    {
      return super.onOptionsItemSelected(item);
    }
  }
}
