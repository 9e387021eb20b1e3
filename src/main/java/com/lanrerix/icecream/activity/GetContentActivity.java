/*
 * Fetches one player's configuration from the server using the player id saved in the "UserData"
 * preferences. It parses the configuration into a Player holding Sections, Playlists and Content
 * items, puts it in the shared Global.playerArrayList and saves it as JSON in the "data"
 * preferences. It then downloads the items one at a time into a DisplayMedia folder under the
 * app's external files directory. The int fields section, playlist and content act as a cursor:
 * the response handler starts the first item, and each ImageDownloadingTask.onPostExecute moves
 * the cursor on and starts the next, so downloads run as a serial chain. Items typed "VIMEO" are
 * first resolved to a file URL through a second request before the download.
 */
package com.lanrerix.icecream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanrerix.icecream.R;
import com.lanrerix.icecream.model.Content;
import com.lanrerix.icecream.model.Player;
import com.lanrerix.icecream.model.Playlist;
import com.lanrerix.icecream.model.Section;
import com.lanrerix.icecream.utils.Constant;
import com.lanrerix.icecream.utils.Global;
import com.lanrerix.icecream.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's state is the download cursor and the retry counter; each field is read and
 * changed on callbacks from Volley, AsyncTask and AsyncHttpClient.
 */
public class GetContentActivity extends Activity {

    private static final String TAG = GetContentActivity.class.getSimpleName();
    private final Global global = Global.getGlobal();
    private SharedPreferences sharedPreferences;
    /**
     * Read from the "UserData" preferences with the string "null" as the default, so a missing
     * playerId still builds a URL, one that ends in "null".
     */
    private String code, pin, playerId ;
    private TextView textView;
    private String playerUrl;
    private ProgressBar progressBar;
    private TextView textProgress;
    /**
     * Counts failed configuration requests for this activity instance; it is only incremented, so
     * one instance makes at most three attempts in total.
     */
    private int failedRequests;
    /**
     * Cursor into Global.playerArrayList.get(0): section index, playlist index within that
     * section, and content index within that playlist; every start and every advance of a download
     * reads and updates these three.
     */
    private int section = 0, playlist = 0 , content = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the display cannot sleep while the chain of downloads runs, and
        // shows the layout full screen with the navigation bar hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_get_content);

        sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        code = sharedPreferences.getString("code", "null");
        pin = sharedPreferences.getString("pin", "null");
        playerId = sharedPreferences.getString("playerId", "null");

        textView = findViewById(R.id.textView);
        textProgress = findViewById(R.id.textProgress);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Emptied first so that, once loaded, the list holds only the player this load adds, which
        // later code reads as index 0.
        Global.playerArrayList.clear();
        playerUrl = Constant.PLAYER_URL + playerId;
        progressBar.setVisibility(View.VISIBLE);
        loadData(playerUrl);


    }

    /**
     * Sends one GET request for the player configuration; a success parses and stores it and
     * starts the first download, and a failure retries by calling this method again.
     */
    private void loadData(String httpsUrl) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, httpsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any missing key or wrong type below throws JSONException, caught at
                            // the end, before the player is added; nothing is stored and the
                            // activity stays open.
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d(TAG, "onResponse: " + jsonObject);

                            // A top-level "response" key is taken to mean the server has no
                            // content for this player; the list is emptied, a toast is shown and
                            // the activity does not move on.
                            if (jsonObject.has("response")){

                                Log.e(TAG, "    1");
                                Global.playerArrayList.clear();
                                Toast.makeText(GetContentActivity.this, "No content available", Toast.LENGTH_SHORT).show();

                            }else {
                                Player player = new Player();
                                player.setPlayerId(jsonObject.getString("player_id"));
                                player.setPlayerCode(jsonObject.getString("player_code"));
                                player.setPlayerPin(jsonObject.getString("player_pin"));

                                ArrayList<Section> sectionArrayList = new ArrayList<>();
                                // Inside these loops the local variables named section, playlist
                                // and content hide the int cursor fields of the same names; after
                                // the loops those names refer to the cursor again.
                                JSONArray jsonArray = jsonObject.getJSONArray("Section");
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Section section = new Section();
                                        section.setSectionId(jsonObject1.getString("section_id"));
                                        section.setHorizontalSize(jsonObject1.getString("horizontal"));
                                        // The keys are case-sensitive as written: "horizontal" is
                                        // lower case and "Vertical" starts with a capital.
                                        section.setVerticalSize(jsonObject1.getString("Vertical"));

                                        ArrayList<Playlist> playlistArrayList = new ArrayList<>();
                                        JSONArray jsonArray1 = jsonObject1.getJSONArray("playlist_content");
                                        // An empty playlist array only shows a toast; the section
                                        // is still added with an empty playlist list, and the
                                        // cursor logic below has to step past it.
                                        if (jsonArray1.length() != 0) {
                                            for (int j = 0; j < jsonArray1.length(); j++) {
                                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                                Playlist playlist = new Playlist();
                                                playlist.setPlaylistId(jsonObject2.getString("playlist_id"));
                                                playlist.setPlaylistName(jsonObject2.getString("name"));
                                                playlist.setFromTime(jsonObject2.getString("from_time"));
                                                playlist.setToTime(jsonObject2.getString("to_time"));

                                                ArrayList<Content> contentArrayList = new ArrayList<>();
                                                JSONArray jsonArray2 = jsonObject2.getJSONArray("playlist_screen");
                                                if (jsonArray2.length() != 0) {
                                                    for (int k = 0; k < jsonArray2.length(); k++) {
                                                        JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
                                                        Content content = new Content();
                                                        // The title is used later as the local file name,
                                                        // and for "VIMEO" items also as the video id in the
                                                        // lookup URL.
                                                        content.setAnimationType(jsonObject3.getString("image_display_type"));
                                                        content.setDuration(jsonObject3.getString("play_duration"));
                                                        content.setTitle(jsonObject3.getString("image_video_name"));
                                                        content.setType(jsonObject3.getString("file_type"));
                                                        content.setUrl(jsonObject3.getString("image_video_path"));

                                                        contentArrayList.add(content);
                                                    }
                                                }
                                                playlist.setContentArrayList(contentArrayList);
                                                playlistArrayList.add(playlist);
                                            }
                                        } else
                                            Toast.makeText(GetContentActivity.this, "Playlist content is empty", Toast.LENGTH_SHORT).show();

                                        section.setPlaylistArrayList(playlistArrayList);
                                        sectionArrayList.add(section);
                                    }
                                }

                                player.setSectionArrayList(sectionArrayList);

                                // "scrolling_text" takes precedence: "rss_feeds" is read only when
                                // that key is absent. An empty scrolling text becomes null, while
                                // the RSS value becomes null only when it is a single space.
                                JSONObject jsonObject2 = jsonObject.getJSONObject("scroll_text");
                                if (jsonObject2.has("scrolling_text")) {
                                    if (jsonObject2.getString("scrolling_text").equals("")) {
                                        player.setScrollingText(null);
                                    } else {
                                        player.setScrollingText(jsonObject2.getString("scrolling_text"));
                                    }

                                } else if (jsonObject2.has("rss_feeds")) {
                                    if (jsonObject2.getString("rss_feeds").equals(" ")) {
                                        player.setRssUrl(null);
                                    } else {
                                        player.setRssUrl(jsonObject2.getString("rss_feeds"));
                                    }

                                } else {
                                    player.setRssUrl(null);
                                    player.setScrollingText(null);

                                }

                                Global.playerArrayList.add(player);

                                // Writes the new player list to the "data" preferences before any
                                // download starts.
                                clearData();

                                // Starts the chain at the current cursor, which is 0/0/0 on a
                                // fresh activity. Each branch below fetches exactly one item, and
                                // that task's onPostExecute continues from there.
                                if(section < Global.playerArrayList.get(0).getSectionArrayList().size()) {
                                    if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size()) {
                                        if (content < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size()) {

                                            // A "VIMEO" item is not downloaded directly:
                                            // callvimeoAPIRequest resolves a file URL first and
                                            // then starts an ImageDownloadingTask for it.
                                            if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                                callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                                // The int addition runs before the string
                                                // concatenation, so with content 2 in a five-item
                                                // playlist the label reads "3 / 5".
                                                textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());

                                            } else {
                                                ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                                imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                                // The bar is reset after the task is queued; the
                                                // task's own progress updates then move it from 0
                                                // again.
                                                progressBar.setProgress(0);
                                                textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                            }

                                        } else {

                                            // The first playlist is empty, so the cursor moves to
                                            // the next playlist with content reset to 0.
                                            content = 0;
                                            playlist = playlist + 1;

                                            // The size check runs first, so the get(playlist) on
                                            // the right only happens when that index exists.
                                            if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size() && Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() > 0) {


                                                if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                                    callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                                    textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                                }

                                                else {

                                                    ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                                    imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                                    progressBar.setProgress(0);
                                                    textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                                }

                                            } else {
                                                // No usable next playlist remains in this section,
                                                // so the cursor moves to playlist 0 of the next
                                                // section.
                                                content = 0;
                                                playlist = 0;
                                                section = section + 1;

                                                // For example, with two sections whose first
                                                // playlists are both empty, the cursor comes here
                                                // with section 1 and goes on to the branch further
                                                // down.
                                                if (section < Global.playerArrayList.get(0).getSectionArrayList().size()) {

                                                    if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size() && Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() > 0) {

                                                        if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                                            callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                                        }

                                                        else {

                                                            ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                                            imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                                            progressBar.setProgress(0);
                                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                                        }
                                                    } else {
                                                        // The section index is advanced once more, while the
                                                        // item fetched below is content 0 of playlist 0 of
                                                        // section 0. The next onPostExecute continues from
                                                        // the advanced cursor, not from the item fetched
                                                        // here.
                                                        content = 0;
                                                        playlist = 0;
                                                        section = section + 1;
                                                        // This task is only executed by the second branch
                                                        // below; if neither condition holds, nothing is
                                                        // fetched.
                                                        ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();

                                                        if (Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().size() > 0 && Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().get(0).getType().equals("VIMEO")) {

                                                            callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().get(0).getTitle());

                                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().size());

                                                        }

                                                        else if (Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().size() > 0) {
                                                            imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().get(0).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().get(0).getTitle());
                                                            progressBar.setProgress(0);

                                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(0).getPlaylistArrayList().get(0).getContentArrayList().size());
                                                        }
                                                    }
                                                } else {
                                                    // Reached when the next section does not exist; no
                                                    // download starts.
                                                    Toast.makeText(GetContentActivity.this, "No content available", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when the player has no sections or the current
                                    // section has no playlists.
                                    Toast.makeText(GetContentActivity.this, "No content available", Toast.LENGTH_SHORT).show();
                                }

                                // MainActivity is opened right after the first download is
                                // started, without waiting for it; the chain goes on in the tasks'
                                // callbacks.
                                Intent intent= new Intent(GetContentActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A parse error only prints the stack trace; the spinner stays visible
                            // and no retry is made.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first request plus two retries makes three attempts before the message is
                // shown and the spinner is hidden.
                failedRequests++;
                if (failedRequests < 3) {
                    // Each retry clears the list again and rebuilds the same URL from the
                    // unchanged playerId.
                    Global.playerArrayList.clear();
                    playerUrl = Constant.PLAYER_URL + playerId;
                    progressBar.setVisibility(View.VISIBLE);
                    loadData(playerUrl);
                } else {
                    Utils.generateToast(getApplicationContext(), "Check Internet Connection");
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Each call, retries included, creates a new Volley request queue for its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Compares canonical paths so that names containing ".." are resolved first. With a folder of
     * /x/DisplayMedia, the title "a.jpg" gives /x/DisplayMedia/a.jpg and passes, while "../a.jpg"
     * gives /x/a.jpg and fails.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            // The separator is appended so that a sibling such as /x/DisplayMediaOld/a.jpg does
            // not match the prefix /x/DisplayMedia.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // When a path cannot be resolved, the file is treated as outside the folder, so that
            // item is skipped.
            return false;
        }
    }

    /**
     * Empties the "data" preferences and then writes the current player list.
     */
    private void clearData() {
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit() finishes the clear synchronously, before saveData queues its write with
        // apply(), so the clear cannot land after the new data.
        editor.clear().commit();
        saveData();
    }

    private void saveData() {
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The whole list, sections and playlists included, is serialised by Gson using the model
        // classes' fields.
        String data = gson.toJson(Global.playerArrayList);
        editor.putString("dataList", data);
        editor.apply();
    }


    /**
     * Downloads one file per execution. Its onPostExecute is the step that moves the cursor and
     * starts the next download, so only one task of the chain runs at a time.
     */
    public class ImageDownloadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Expects two arguments: f_url[0] is the source URL and f_url[1] is the item title, used
         * as the file name.
         */
        @Override
        protected String doInBackground(String... f_url) {

            final String path = f_url[0];
            String title = f_url[1];

            // getExternalFilesDir("") is the root of this app's own external files directory;
            // media goes to its DisplayMedia subfolder.
            File externalStorage = getExternalFilesDir("");
            File folder = new File(externalStorage.getAbsolutePath() + "/DisplayMedia");

            File file = new File(externalStorage.getAbsolutePath() + "/DisplayMedia/" + title);

            if (!isInsideFolder(folder, file)) {
                Log.e(TAG, "Skipping file name outside media folder: " + title);
                // "done" is still returned here, so onPostExecute advances the cursor and the
                // rejected item is skipped.
                return "done";
            }

            // A file that already exists under the same title is kept and not downloaded again, so
            // a later run only fetches titles it does not have yet.
            if(!file.exists()) {
                try {
                    URL url = new URL(path);
                    URLConnection connection = url.openConnection();
                    // This connection is used only to read the content length; the bytes come from
                    // the new stream opened by url.openStream() below.
                    connection.connect();

// this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

// download the file
                    // The folder is created on the first download; later downloads find it already
                    // there.
                    if(!folder.isDirectory())
                        folder.mkdirs();

                    // The source is read in 1024-byte chunks through an 8192-byte buffer and
                    // written straight to the file as they arrive.
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    OutputStream output = new FileOutputStream(file);

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
// publishing the progress....
// After this onProgressUpdate will be called
                        int p = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                        // total is a long, so total * 100 cannot overflow for large files: 500,000
                        // bytes of 2,000,000 gives 25. An unknown length (-1) or zero reports 0
                        // throughout.
                        publishProgress(p);

                    }

// closing streams
                    input.close();
                    // The output file is closed only after the last chunk has been written, so a
                    // finished file on disk is complete.
                    output.close();

                } catch (MalformedURLException e) {
                    // new URL throws before the output file is opened, so there is no partial file
                    // to remove in this case.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is removed, so that a later run fetches it again.
                    file.delete();
                }
            }

            // The result string is not read by onPostExecute; it advances the cursor whatever
            // happened above.
            return "done";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
// setting progress percentage
            progressBar.setProgress(progress[0]);
            // Runs on the UI thread; the label shows the same value, for example "25 %".
            textProgress.setText(progress[0]+" %");

        }



        /**
         * Moves the cursor past the item just handled and starts the next one, or ends the chain
         * with "Download Complete". It is also called directly, outside execute, to skip a Vimeo
         * item whose lookup failed.
         */
        @Override
        protected void onPostExecute(String s) {

            // When the section index is already past the last section, the chain ends and
            // MainActivity is opened.
            if (section < Global.playerArrayList.get(0).getSectionArrayList().size()) {

                // This check has no else: if the playlist index is past the section's playlists,
                // nothing more happens and the chain stops.
                if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size()) {
                    // Compared with size - 1 because the cursor still points at the item just
                    // finished; with three items and content 1, it becomes 2 and the last item is
                    // fetched.
                    if (content < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() - 1) {

                        content = content + 1;

                        if (Global.playerArrayList.get(0).getSectionArrayList().get(section).
                                getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {
                            callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());

                        }

                        else {
                            ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                            imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                            progressBar.setProgress(0);

                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                        }
                    }

                    else {
                        // The finished item was the last one in its playlist, so the cursor moves
                        // to the first item of the next playlist.
                        content = 0;
                        playlist = playlist + 1;

                        // The size check comes first, so get(playlist) only runs when that
                        // playlist exists and has content.
                        if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size() && Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() > 0) {

                            if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                            }
                            else {
                                ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                progressBar.setProgress(0);
                                textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                            }

                        } else {
                            // No next playlist with content exists, so the cursor moves to the
                            // first playlist of the next section.
                            content = 0;
                            playlist = 0;
                            section = section + 1;

                            // When no further section exists, only the toast below is shown;
                            // MainActivity is not opened on this path.
                            if (section < Global.playerArrayList.get(0).getSectionArrayList().size()) {

                                if (playlist < Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().size()) {

                                    // A next section whose first playlist is empty ends the chain
                                    // here, even if that section has later playlists.
                                    if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() > 0) {

                                        if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                            callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());

                                        }

                                        else {

                                            ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                            imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                            progressBar.setProgress(0);
                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                        }
                                    } else {
                                        Utils.generateToast(getApplicationContext(), "Download Complete");
                                        // Each path that ends the chain this way starts
                                        // MainActivity again and closes this activity.
                                        Intent intent= new Intent(GetContentActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // The section has no playlists at all, so the cursor moves on
                                    // by one more section.
                                    content = 0;
                                    playlist = 0;
                                    section = section + 1;

                                    // The section bound is checked first, so the indexing on the
                                    // right only runs when that section exists.
                                    if (section < Global.playerArrayList.get(0).getSectionArrayList().size() && Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size() > 0) {

                                        if (Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getType().equals("VIMEO")) {

                                            callvimeoAPIRequest(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());
                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                        }
                                        else {

                                            ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                                            imageDownloadingTask.execute(Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getUrl(), Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().get(content).getTitle());

                                            progressBar.setProgress(0);
                                            textView.setText(content + 1 + " / " + Global.playerArrayList.get(0).getSectionArrayList().get(section).getPlaylistArrayList().get(playlist).getContentArrayList().size());
                                        }
                                    } else {
                                        Utils.generateToast(getApplicationContext(), "Download Complete");
                                        Intent intent= new Intent(GetContentActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            }  else {
                                // Ends the chain with the message only; this activity stays open.
                                Utils.generateToast(getApplicationContext(), "Download Complete");
                            }

                        }
                    }
                }
            }else {
                Utils.generateToast(getApplicationContext(), "Download Complete");
                Intent intent= new Intent(GetContentActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Resolves a "VIMEO" item, whose title is used as the video id, to a downloadable file URL,
     * and then downloads it under that same title. The cursor is not moved here; the download
     * task's onPostExecute moves it when the file is done.
     */
    private void callvimeoAPIRequest(String filename) {

        // The title is placed in the URL path as is, so it must be a bare video id for the request
        // to succeed.
        String videolink = "https://player.vimeo.com/video/"+filename+"/config";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        client.get(videolink, params, new TextHttpResponseHandler() {

            // A failed lookup skips this item: the sequence moves on as after a finished download.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                new ImageDownloadingTask().onPostExecute("done");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {

                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject request =  jsonObject.getJSONObject("request");
                    JSONObject files =    request.getJSONObject("files");
                    JSONArray progressiveArray = files.getJSONArray("progressive");

                    // Takes the second entry of the "progressive" array; an array with fewer than
                    // two entries makes getJSONObject throw, and the catch below skips the item.
                    JSONObject object = progressiveArray.getJSONObject(1);
                    String url = object.getString("url");
                    ImageDownloadingTask imageDownloadingTask = new ImageDownloadingTask();
                    // The file is saved under the video id, so the existence check in
                    // doInBackground finds it on later runs and it is not fetched again.
                    imageDownloadingTask.execute(url, filename);
                    // Reset to 0 because the bar still shows the previous item's final percentage
                    // until this download reports progress.
                    progressBar.setProgress(0);
                    Log.d("URLL ", url);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed configuration is handled like a failed request: only the cursor
                    // advance runs, and the chain moves on to the next item.
                    new ImageDownloadingTask().onPostExecute("done");
                }
            }
        });
    }

}
