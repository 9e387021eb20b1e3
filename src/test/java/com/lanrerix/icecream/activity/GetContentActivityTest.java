/*
 * Checks the launcher screen through whole app runs made by AppRun, against the servers of the
 * standin package and the schedules stored under standin.data, or against a small server a test
 * binds itself. The assertions read four outputs: the JSON array stored under dataList in the
 * "data" preferences, Global.playerArrayList, the files in DisplayMedia compared byte for byte
 * with their sources, and the labels, toasts and started activities AppRun recorded. A test that
 * loops over cases makes one run per player id, each named in the failure message.
 */
package com.lanrerix.icecream.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrerix.icecream.AppRun;
import com.lanrerix.icecream.R;
import com.lanrerix.icecream.utils.Global;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetContentActivityTest {

    /**
     * Must be set as a system property; it is the folder the servers serve from, so the expected
     * bytes are the very files sent.
     */
    private static final File DATA = new File(System.getProperty("standin.data"));

    /**
     * Parses the players array stored under dataList and requires exactly one player; it assumes
     * the run stored something, as a missing value gives null and the parse fails.
     */
    private static JsonObject stored(AppRun run) {
        String data = run.activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("dataList", null);
        JsonArray players = JsonParser.parseString(data).getAsJsonArray();
        assertEquals(1, players.size());
        return players.get(0).getAsJsonObject();
    }

    /** The labels that the run showed, in order. */
    private static List<String> labels(AppRun run) {
        // The prefix "label: " is seven characters long, so substring(7) leaves the label alone,
        // such as "1 / 3".
        return run.seen.stream().filter(line -> line.startsWith("label: "))
                .map(line -> line.substring(7)).collect(Collectors.toList());
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void loadsTheScheduleStoresItAndStartsMainActivity() throws Exception {
        AppRun run = AppRun.launch("lobby", true);

        assertEquals(1, Global.playerArrayList.size());
        JsonObject player = stored(run);
        assertEquals("lobby", player.get("playerId").getAsString());
        assertEquals("Two scoops for one today", player.get("scrollingText").getAsString());
        JsonArray sections = player.getAsJsonArray("sectionArrayList");
        assertEquals(2, sections.size());
        // The first section holds two playlists: three items, then a list that starts with a Vimeo
        // item.
        JsonArray playlists = sections.get(0).getAsJsonObject().getAsJsonArray("playlistArrayList");
        assertEquals(2, playlists.size());
        assertEquals(3, playlists.get(0).getAsJsonObject().getAsJsonArray("contentArrayList").size());
        JsonObject vimeo = playlists.get(1).getAsJsonObject().getAsJsonArray("contentArrayList").get(0).getAsJsonObject();
        // The title of a VIMEO item is also the name its file is saved under, as
        // vimeoItemDownloadsItsSecondRendition checks.
        assertEquals("76979871", vimeo.get("title").getAsString());
        assertEquals("VIMEO", vimeo.get("type").getAsString());
        assertEquals("45", vimeo.get("duration").getAsString());
        assertEquals("270", sections.get(1).getAsJsonObject().get("verticalSize").getAsString());
        // Exactly one start, of MainActivity, after which the launcher screen finishes.
        assertEquals(List.of(MainActivity.class.getName()), run.started);
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void scrollTextWinsOverTheFeedAndEmptyValuesBecomeNull() throws Exception {
        // player id -> the scrolling text and the feed that are kept
        Map<String, List<String>> cases = Map.of(
                "both", List.of("Open late", "-"),
                "blank", List.of("-", "-"),
                "space", List.of("-", "-"),
                "feed", List.of("-", ""));
        for (Map.Entry<String, List<String>> c : cases.entrySet()) {
            JsonObject player = stored(AppRun.launch(c.getKey(), true));
            // A key missing from the stored JSON reads as "-", so each case states which of the
            // two values were kept at all.
            String text = player.has("scrollingText") ? player.get("scrollingText").getAsString() : "-";
            String feed = player.has("rssUrl") ? player.get("rssUrl").getAsString() : "-";
            // Map.of gives no fixed order, so the cases run in any order; the player id as message
            // names the one that failed.
            assertEquals(c.getKey(), c.getValue(), List.of(text, feed));
        }
    }

    @Test
    public void downloadsEveryItemOnceWalkingPlaylistsAndSections() throws Exception {
        AppRun run = AppRun.launch("lobby", true);

        File media = run.media();
        // Each file must match its source under media/ byte for byte.
        for (String name : List.of("churn.mp4", "sundae.png", "sorbet.jpg")) {
            assertArrayEquals(name, bytes(new File(DATA, "media/" + name)), bytes(new File(media, name)));
        }
        // The second "cone.jpg" of the schedule, another file behind it, is not fetched again.
        assertArrayEquals(bytes(new File(DATA, "media/cone.jpg")), bytes(new File(media, "cone.jpg")));
        // "../outside.jpg" is skipped and the walk goes on.
        assertFalse(new File(media.getParentFile(), "outside.jpg").exists());
        // The labels read "n / total", counting afresh for each list walked: three items of the
        // first playlist, then two lists of two.
        assertEquals(List.of("1 / 3", "2 / 3", "3 / 3", "1 / 2", "2 / 2", "1 / 2", "2 / 2"), labels(run));
        // The progress view must have shown exactly this text at some point in the run.
        assertTrue(run.seen.contains("progress: 100 %"));
        assertEquals("Download Complete", run.toasts.get(run.toasts.size() - 1));
    }

    @Test
    public void emptyPlaylistsAndSectionsAreSteppedOver() throws Exception {
        // player id -> the toasts and the labels shown
        Map<String, List<List<String>>> cases = Map.of(
                // The last section has no playlists.
                "tail", List.of(List.of("Playlist content is empty", "Download Complete"), List.of("1 / 1")),
                // The playlist after the first one is empty.
                "gap", List.of(List.of("Download Complete"), List.of("1 / 1", "1 / 1")),
                // The first two playlists are empty.
                "lead", List.of(List.of("Download Complete"), List.of("1 / 1")),
                // The only playlist is empty and the second section has none.
                "hollow", List.of(List.of("Playlist content is empty"), List.of()),
                // The only playlist is empty and so is the second section's.
                "husk", List.of(List.of(), List.of()));
        for (Map.Entry<String, List<List<String>>> c : cases.entrySet()) {
            AppRun run = AppRun.launch(c.getKey(), true);
            // Both lists are compared at once, so an extra or missing toast or label fails the
            // case.
            assertEquals(c.getKey(), c.getValue(), List.of(run.toasts, labels(run)));
            // Even with every playlist empty the run starts MainActivity; husk and hollow show no
            // closing toast, so their runs end only by AppRun's quiet rule or its time limit.
            assertEquals(c.getKey(), MainActivity.class.getName(), run.started.get(0));
        }
    }

    @Test
    public void interruptedDownloadIsNotKept() throws Exception {
        // A port of its own, beside the player port that PlayerServer binds.
        HttpServer cutting = HttpServer.create(new InetSocketAddress(8766), 0);
        // Sends the first bytes of a chunked body, then drops the connection.
        cutting.createContext("/", exchange -> {
            // A length of 0 asks for a chunked body, so the client has no length by which to see
            // the body stop short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[8]);
            exchange.getResponseBody().flush();
            // Throwing from the handler makes the server drop the exchange mid-body.
            throw new IOException("connection lost");
        });
        cutting.start();
        try {
            AppRun run = AppRun.launch("cut", true);
            // The broken download doesn't stop the walk; it still ends with the closing toast.
            assertEquals("Download Complete", run.toasts.get(run.toasts.size() - 1));
            // Nothing is left under the name, so the next run fetches the file again.
            assertFalse(new File(run.media(), "sorbet.jpg").exists());
        } finally {
            cutting.stop(0);
        }
    }

    @Test
    public void vimeoItemDownloadsItsSecondRendition() throws Exception {
        AppRun run = AppRun.launch("vimeo", true);

        // The expected file is the second entry of the config's progressive list, which
        // VimeoServer sorts by file name.
        assertArrayEquals(bytes(new File(DATA, "vimeo/76979871/720p.mp4")), bytes(new File(run.media(), "76979871")));
        assertArrayEquals(bytes(new File(DATA, "media/sorbet.jpg")), bytes(new File(run.media(), "sorbet.jpg")));
        assertEquals(List.of("Download Complete"), run.toasts);

        // A Vimeo id that the config service doesn't know: the walk goes on to the next item.
        AppRun lost = AppRun.launch("lost", true);
        // The item after the unknown id still arrives, and the only toast is the closing one, so a
        // failed lookup shows nothing.
        assertArrayEquals(bytes(new File(DATA, "media/sundae.png")), bytes(new File(lost.media(), "sundae.png")));
        assertEquals(List.of("Download Complete"), lost.toasts);
    }

    @Test
    public void noContentKeepsNothingAndStaysHere() throws Exception {
        // No schedule file exists for nobody, so the player server answers with an object holding
        // only response.
        AppRun run = AppRun.launch("nobody", true);

        assertEquals(List.of("No content available"), run.toasts);
        assertTrue(Global.playerArrayList.isEmpty());
        // Nothing at all is written under dataList, not even an empty array.
        assertNull(run.activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("dataList", null));
        assertTrue(run.started.isEmpty());
    }

    @Test
    public void unreachableServerShowsCheckInternetConnection() throws Exception {
        // With servers off nothing listens on the player port, so every request fails to connect.
        AppRun run = AppRun.launch("lobby", false);

        assertEquals(List.of("Check Internet Connection"), run.toasts);
        // The progress bar is hidden once the failure is reported.
        assertEquals(View.GONE, run.activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(run.started.isEmpty());
    }

    @Test
    public void failedRequestIsTriedThreeTimesInAll() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // The test binds the player port itself, which is why the run below is launched with
        // servers off.
        HttpServer failing = HttpServer.create(new InetSocketAddress(8765), 0);
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            // A length of -1 sends no body, and the exchange closes at once.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            assertEquals(List.of("Check Internet Connection"), AppRun.launch("lobby", false).toasts);
        } finally {
            failing.stop(0);
        }
        // Three requests in all reached the server before the toast: the first try and two more.
        assertEquals(3, tries.get());
    }
}
