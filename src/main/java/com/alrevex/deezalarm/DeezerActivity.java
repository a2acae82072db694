/*
 * Shows a searchable list of music-service items of one kind (chart and searched tracks, or the
 * signed-in user's tracks, albums, playlists, podcasts or flow) and returns the tapped one to the
 * calling screen as a result intent. onCreate reads the kind from the intent, restores the stored
 * session and starts the requests. ResultListener turns each answered page into SearchResult rows
 * in the shared adapter. PagingListener reads the raw JSON of the same page for the next-page
 * address and playlist track counts, then starts both listeners on the next page. A tap hands the
 * row back and finishes; a long tap serialises a test Alarm and opens a preview screen.
 */
package com.alrevex.deezalarm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.DeezerEntity;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Podcast;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.request.event.RequestListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import app.alarm.Alarm;
import app.alarm.PlayerFragment;
import app.alarm.PurchasePrefs;
import app.alarm.SearchResult;
import app.alarm.SearchResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a Deezer item whose kind comes from the "type" extra; the pick goes back to
 * the caller as an activity result. When "type" is absent, it is treated as "catalog".
 */
public class DeezerActivity extends AppCompatActivity implements SearchResultAdapter.ResultActionListener
{
  /**
   * Application id passed to the connect builder in onCreate.
   */
  public String appId = "YOUR_DEEZER_APP_ID";
  public DeezerConnect deezerConnect;
  public EditText searchField;
  public SearchResultAdapter adapter;

  /**
   * Holds the entity list of the most recent page delivered to a ResultListener; each new page
   * replaces it.
   */
  public List<DeezerEntity> entities;

  /**
   * One listener per mode: charts fill the list once, trackListener serves every library page and
   * so appends, and searchListener clears the list before each answer.
   */
  public ResultListener chartsListener;
  public ResultListener trackListener;
  public RequestListener searchListener;

  /**
   * filterWatcher narrows rows already loaded through the adapter's filter, while catalogWatcher
   * sends a new search on each change; onCreate attaches at most one of them, chosen by type.
   */
  public TextWatcher filterWatcher;
  public TextWatcher catalogWatcher;

  /**
   * Maps a playlist id, as a decimal string, to its nb_tracks string; PagingListener fills it and
   * onItemClick reads it, because parsed playlist rows carry a count of 1.
   */
  public HashMap<String, String> playlistTrackCounts;

  /**
   * isPurchased gates the interstitial, which onCreate starts loading so it may be ready by the
   * time a row is tapped.
   */
  public PurchasePrefs adLimiter;
  public InterstitialAd interstitialAd;

  @Override
  public void onItemLongClick(int position)
  {
    // onCreate has put the "catalog" default into the intent when "type" was absent.
    String type = getIntent().getStringExtra("type");

    SearchResult res = adapter.results.get(position);

    // A throwaway preview alarm with the fixed label "TEST" and volume 50, carrying the row's id,
    // image and the picker's type.
    Alarm generatedAlarm = new Alarm();

    String title = res.title + " - " + res.artist;

    Gson gson = new Gson();
    generatedAlarm.title = title;
    generatedAlarm.imageUrl = res.album;
    generatedAlarm.songId = res.id;
    generatedAlarm.label = "TEST";
    generatedAlarm.type = type;
    generatedAlarm.volume = 50;

    // Serialised to JSON so the whole alarm fits in one string extra.
    String result = gson.toJson(generatedAlarm);

    Intent intent = new Intent(this, PreListenActivity.class);
    // NO_HISTORY keeps the preview out of the back stack once the user leaves it, and
    // EXCLUDE_FROM_RECENTS keeps it out of the recents list; this activity is not finished, so the
    // list stays behind it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.putExtra("temporary alarm", result);

    startActivity(intent);
  }

  @Override
  public void onItemClick(int position)
  {
    Intent data = new Intent();
    String type = getIntent().getStringExtra("type");
    SearchResult res = adapter.results.get(position);

    // For a track row, artist already holds "artist - album", so a track "Song" by "Band" on "LP"
    // is returned as "Song - Band - LP".
    String title = res.title + " - " + res.artist;
    long songId = res.id;
    String urlImage = res.album;
    String smallUrl = res.imageUrl;

    // The row's own count is the default; for playlists it is replaced below.
    int nbTracks = res.duration;

    data.putExtra("type", type);
    data.putExtra(getString(R.string.song), title);
    data.putExtra(getString(R.string.songId), songId);
    data.putExtra(getString(R.string.urlImage), urlImage);
    data.putExtra("smallUrl", smallUrl);

    // type is not null here because onCreate wrote the default back into the intent.
    if (type.equals("playlist"))
    {
      nbTracks = 1;

      try
      {
        // Looks up the count PagingListener stored for this id, so id 908 with nb_tracks "42"
        // yields 42. If that page has not been parsed yet, get returns null, parseInt throws, and
        // the count stays at 1.
        nbTracks = Integer.parseInt(playlistTrackCounts.get(Long.toString(songId)));
      }

      catch (Exception e) {}
    }

    data.putExtra("nbTracks", nbTracks);

    // The result is set before finish so the caller receives it; the ad is shown afterwards, only
    // when nothing is purchased and the ad has finished loading.
    setResult(RESULT_OK, data);
    finish();

    if (interstitialAd != null && !adLimiter.isPurchased() && interstitialAd.isLoaded())
    {
      interstitialAd.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    androidx.appcompat.app.ActionBar bar = getSupportActionBar();

    if (bar != null)
    {
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setTitle(getResources().getString(R.string.choisir_chanson));
      bar.show();
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deezer);

    adLimiter = new PurchasePrefs(this);
    // Loading starts now, and isLoaded is checked at tap time instead of waiting here.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);

    deezerConnect = DeezerConnect.forApp(appId)
            .withContext(getApplicationContext())
            .build();

    chartsListener = new ResultListener(ResultListener.CHARTS);
    trackListener = new ResultListener(ResultListener.TRACKS);
    searchListener = new ResultListener(ResultListener.SEARCH);

    playlistTrackCounts = new HashMap<String, String>();

    PreferenceManager.getDefaultSharedPreferences(this);
    String[] permissions = new String[4];
    permissions[0] = "basic_access";
    permissions[1] = "manage_library";
    permissions[2] = "offline_access";
    permissions[3] = "listening_history";

    SessionStore sessionStore = new SessionStore();
    // Restoring the stored session before any request lets the library requests below run for the
    // signed-in user; the token is logged only as present or null.
    sessionStore.restore(deezerConnect, this);

    searchField = (EditText) findViewById(R.id.songName);

    Log.d("DMA-DEBUG34 onCreate->", "acess_token = " + (deezerConnect.getAccessToken() != null ? "<redacted>" : "null"));

    Intent intent = getIntent();
    // A missing type falls back to "catalog"; an unknown type matches none of the branches below,
    // which leaves the list empty.
    final String type = intent.getStringExtra("type") != null ?
            intent.getStringExtra("type") : "catalog";
    // The picks read the type back from the intent.
    intent.putExtra("type", type);
    Log.d("DMA-DEBUG34 onCreate->", "type -> " + type);
    Log.d("DMA-DEBUG34 onCreate->", "type == catalog ? -> " + type.equals("catalog"));

    Log.d("SearchClick", "Define");
    ArrayList<SearchResult> results = new ArrayList<SearchResult>();
    // The adapter starts empty, and every listener appends to or clears this same instance.
    adapter = new SearchResultAdapter(DeezerActivity.this, R.layout.single_result, results);
    ListView listResultats = (ListView)findViewById(R.id.listResultats);
    adapter.setNotifyOnChange(true);
    listResultats.setAdapter(adapter);

    // Enter with an empty field only shows a hint. With text, Enter hides the keyboard and, in
    // catalog mode, searches; in every other mode it only hides the keyboard.
    searchField.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
        {
          String songName = searchField.getText().toString();

          if (songName.isEmpty())
          {
            Toast toast = Toast.makeText(DeezerActivity.this, R.string.please_type, Toast.LENGTH_SHORT);
            toast.show();
          }
          else
          {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            if (type.equals("catalog"))
            {
              searchTracks(songName);
            }
          }
        }

        // Back from the field cancels and closes, as onKeyDown does for the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
          Intent intent = new Intent();
          setResult(RESULT_CANCELED, intent);
          finish();
        }
        // Only Enter and Back are consumed, their up and down events alike, and only the down event
        // acts; every other key, a digit or Backspace, reaches the field.
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK;
      }
    });

    // Each text change sends a fresh search, so typing "abc" issues three requests, for "a", "ab"
    // and "abc"; each SEARCH answer clears the list before refilling it.
    catalogWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (type.equals("catalog"))
        {
          // Recherche depuis le catalogue
          searchTracks(s.toString());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    // Filters rows already loaded; pages that arrive later are filtered again by ResultListener
    // once they land.
    filterWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        Log.d("DMA-DEBUG40 DeeActivity", "textChanged");
        adapter.getFilter().filter(s);
      }

      @Override
      public void afterTextChanged(Editable s) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    };

    TextView txtResults = (TextView) findViewById(R.id.results);

    // Catalog mode first shows chart tracks, then replaces them with search answers as the user
    // types.
    if (type.equals("catalog"))
    {
      loadCharts();

      searchField.addTextChangedListener(catalogWatcher);
      searchField.setEnabled(true);
    }

    if (type.equals("track"))
    {
      searchField.addTextChangedListener(filterWatcher);

      // Both tasks run the same request. trackListener gets the parsed page and adds its rows,
      // while PagingListener gets the raw JSON and follows its next-page address, starting the
      // same pair again until no page is left.
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
      AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());

      DeezerRequest request = DeezerRequestFactory.requestCurrentUserTracks();
      task.execute(request);
      task2.execute(request);
    }

    // Same pair of tasks as for tracks; here PagingListener also records each playlist's
    // nb_tracks.
    if (type.equals("playlist"))
    {
      searchField.addTextChangedListener(filterWatcher);
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
      AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());

      DeezerRequest request = DeezerRequestFactory.requestCurrentUserPlaylists();
      task.execute(request);
      task2.execute(request);
    }

    if (type.equals("podcast"))
    {
      searchField.addTextChangedListener(filterWatcher);
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
      AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());

      DeezerRequest request = DeezerRequestFactory.requestCurrentUserPodcasts();
      task.execute(request);
      task2.execute(request);
    }

    if (type.equals("album"))
    {
      searchField.addTextChangedListener(filterWatcher);
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
      AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());

      DeezerRequest request = DeezerRequestFactory.requestCurrentUserAlbums();
      task.execute(request);
      task2.execute(request);
    }

    // Flow attaches no text watcher, so typing leaves the list unchanged.
    if (type.equals("flow"))
    {
      Log.d("DMA-DEBUG34 DeeActivity", "get my flow");
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
      AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());

      DeezerRequest request = DeezerRequestFactory.requestCurrentUserFlow();
      task.execute(request);
      task2.execute(request);
    }
  }

  /**
   * Runs one search request in SEARCH mode; no PagingListener is attached, so only the first page
   * of matches is listed.
   */
  public void searchTracks(String query)
  {
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, searchListener);
      DeezerRequest request = DeezerRequestFactory.requestSearchTracks(query);
      Log.d("searchTrack ->", "request -> " + request.toString());
      task.execute(request);
  }

  /**
   * Back sets a cancelled result before finishing, and super still handles the same event; the
   * constant is the inherited Activity value, reached through the other class.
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

  /**
   * Up navigation cancels the pick the same way Back does.
   */
  @Override
  public boolean onNavigateUp()
  {
    setResult(DeezerActivityCustom.RESULT_CANCELED, new Intent());

    finish();

    return true;
  }

  /**
   * The action bar's home button also cancels; other items go to the default handling.
   */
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

  /**
   * Requests the chart tracks once in CHARTS mode, with no paging; the loading panel is hidden
   * when the answer arrives.
   */
  public void loadCharts()
  {
      AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, chartsListener);
      DeezerRequest request = DeezerRequestFactory.requestChartTracks();

      Log.d("searchTrack ->", "request -> " + request.toString());
      task.execute(request);
  }

  /**
   * Turns each parsed page into SearchResult rows; mode decides whether the list is cleared first
   * and which header is shown.
   */
  public class ResultListener extends JsonRequestListener
  {

    /**
     * One of CHARTS, TRACKS or SEARCH, fixed at construction.
     */
    public int mode;

    public static final int CHARTS = 0;
    public static final int TRACKS = 1;
    public static final int SEARCH = 2;

    public ResultListener(int mode)
    {
      this.mode = mode;
    }

    public void onResult(Object result, Object requestId)
    {
      PlayerFragment.logSession(deezerConnect);

      Log.d("DMA-DEBUG34", "DeezerActivity : type " + result.toString());

      TextView txtResults = (TextView) findViewById(R.id.results);

      // Only search answers clear the list, because library pages arrive one by one and must
      // accumulate.
      if (mode == SEARCH)
      {
        adapter.clear();
        txtResults.setText(getResources().getString(R.string.resultats));
      }

      // The cast expects the request to return a list of entities; the field keeps only this page.
      entities = (List<DeezerEntity>) result;

      Iterator<DeezerEntity> it = entities.iterator();
      DeezerEntity currentItem = null;

      while (it.hasNext())
      {
        currentItem = it.next();

        // Each branch builds a row from a title, a second line, the id, two image URLs and a
        // count: 1 for tracks, playlists and podcasts, and the album's track count for albums.
        if (currentItem.getType() == "track")
        {
          Track track = (Track) currentItem;

          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
          long songId = currentItem.getId();
          Album album = track.getAlbum();
          String albumArtUrl = album.getBigImageUrl();
          String smallAlbumArtUrl = album.getMediumImageUrl();

          adapter.add(new SearchResult(track.getTitle(), track.getArtist().getName() + " - " + track.getAlbum().getTitle(), songId,
                  albumArtUrl, smallAlbumArtUrl, 1));

          // Outside search, the header names the library kind and is set again for each item.
          if (mode != SEARCH)
            txtResults.setText(R.string.mes_chansons);
        }

        if (currentItem.getType() == "album")
        {
          Album a = (Album) currentItem;

          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
          long songId = currentItem.getId();
          String albumArtUrl = a.getBigImageUrl();
          String smallAlbumArtUrl = a.getMediumImageUrl();

          adapter.add(new SearchResult(a.getTitle(), a.getArtist().getName(), songId,
                  albumArtUrl, smallAlbumArtUrl, a.getNbTracks()));

          if (mode != SEARCH)
            txtResults.setText(R.string.mes_albums);

          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
        }

        // Playlist rows carry a count of 1; the real track count comes from playlistTrackCounts
        // when the row is picked.
        if (currentItem.getType() == "playlist")
        {
          final Playlist playlist = (Playlist) currentItem;

          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
          long songId = currentItem.getId();
          String albumArtUrl = playlist.getBigImageUrl();
          String smallAlbumArtUrl = playlist.getMediumImageUrl();

          try
          {
            Log.d("DMA-DEBUG39", "DeezerActivity - Playlist = " + playlist.toJson().toString());
          }
          catch (JSONException e) { e.printStackTrace(); }

          try
          {
            Log.d("DMA-DEBUG39", "DeezerActivity - nbTracks = " + playlist.getTracks().size());
            int nbTracks = playlist.getTracks().size();
          }
          catch (NullPointerException e) { e.printStackTrace(); }

          adapter.add(new SearchResult(playlist.getTitle(), playlist.getCreator().getName(), songId,
                  albumArtUrl, smallAlbumArtUrl, 1));

          if (mode != SEARCH)
            txtResults.setText(R.string.mes_playlists);
        }

        if (currentItem.getType() == "podcast")
        {
          Podcast podcast = (Podcast) currentItem;

          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
          long songId = currentItem.getId();
          String albumArtUrl = podcast.getBigImageUrl();
          String smallAlbumArtUrl = podcast.getMediumImageUrl();

          // Podcasts show a fixed second line instead of an author.
          adapter.add(new SearchResult(podcast.getTitle(), " - " + "(podcast)", songId,
                  albumArtUrl, smallAlbumArtUrl, 1));

          if (mode != SEARCH)
            txtResults.setText(R.string.mes_podcasts);
        }

        if (currentItem.getType() != null)
        {
          Log.d("DMA-DEBUG34", "DeezerActivity : type " + currentItem.getType());
        }
      }

      // Charts override the header and are the only mode whose loading panel is hidden here;
      // library modes hide it when paging ends.
      if (mode == CHARTS)
      {
        txtResults.setText("Charts");
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
      }

      adapter.notifyDataSetChanged();

      // Re-applies the field's text as a filter, so rows from a page that arrives after the user
      // typed are narrowed too.
      if(!searchField.getText().toString().isEmpty())
      {
          adapter.getFilter().filter(searchField.getText().toString().toLowerCase());
      }
    }

    public void onUnparsedResult(String response, Object requestId) {}

    /**
     * A failed request shows a connection toast and hides the spinner; rows already listed stay.
     */
    public void onException(Exception exception, Object requestId)
    {
      Toast.makeText(DeezerActivity.this, R.string.echec_cnx_dz, Toast.LENGTH_SHORT).show();
      findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

  }

  /**
   * Reads the raw JSON of each library page to find the next page and, for playlists, each track
   * count; it starts the next pair of tasks itself, so pages load one after another.
   */
  public class PagingListener implements RequestListener {
    public void onComplete(String response, Object requestId)
    {

      // requestId is the DeezerRequest handed to execute, so its service path tells which list
      // this page belongs to.
      String servicePath = ((DeezerRequest) requestId).getDeezerServicePath();

      Log.d("DMA-DEBUG34 RequestLsnr", " response : " + response);
      Log.d("DMA-DEBUG34 RequestLsnr", " Object : " + requestId.toString());
      Log.d("DMA-DEBUG34 RequestLsnr", " Object : " + requestId.toString());

      DeezerRequest request = (DeezerRequest) requestId;
      Log.d("DMA-DEBUG34 RequestLsnr", " PathDeezer : " + request.getDeezerServicePath());
      Log.d("DMA-DEBUG34 RequestLsnr", " Params : " + request.getParams().toString());

      try
      {
        // A response that is not JSON throws here and ends paging in the catch below.
        JSONObject jsonObject = new JSONObject(response);

        if (servicePath.contains("playlists"))
        {
          Log.d("DMA-DEBUG40", "PLAYLIST");
          jsonObject = new JSONObject(response);
          // Store each playlist's track count by its id.
          JSONArray array = jsonObject.getJSONArray("data");
          String id;
          String nbTracks;

          for (int i = 0; i < array.length(); i++)
          {
            try
            {
              // An item lacking id or nb_tracks is skipped on its own, and the rest of the page
              // still counts.
              id = array.getJSONObject(i).getString("id");
              nbTracks = array.getJSONObject(i).getString("nb_tracks");

              playlistTrackCounts.put(id, nbTracks);

              Log.d("DMA-DEBUG40 Parse pl", "id - nb_tracks = " + id + " " + nbTracks);
              Log.d("DMA-DEBUG40 mapPl", "mapPlaylist = " + playlistTrackCounts.toString());
            }

            catch (JSONException e) {}
          }
        }

        // getString throws JSONException when the page has no "next" key, and that is how the last
        // page ends the chain.
        String jsonObjectNext = jsonObject.getString("next");

        // A fresh PagingListener serves each page, and trackListener appends, so rows build up
        // page by page.
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, trackListener);
        AsyncDeezerTask task2 = new AsyncDeezerTask(deezerConnect, new PagingListener());
        DeezerRequest pagingRequest = new DeezerRequest(jsonObjectNext);

        Log.d("DMA-DEBUG34 Complete", "JsonObject Next = " + jsonObjectNext);

        task.execute(pagingRequest);
        task2.execute(pagingRequest);

        Log.d("DMA-DEBUG34 Complete", "ServicePath = " + pagingRequest.getDeezerServicePath());
      }

      catch (JSONException e)
      {
        Log.d("DMA-DEBUG34 Complete", "ServicePath = " + "Plus de suivant");
        // Last page of results, stop loading.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
      }
    }

    public void onException(Exception exception, Object requestId)
    {
      // A failed page ends the paging, as the last page does.
      findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

  }

}
