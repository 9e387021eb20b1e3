/*
 * Runs one app start for the tests and for Launch. launch starts the two servers of the standin
 * package when asked, calls drive, and stops whatever it started even when drive throws. drive
 * stores the player id, builds the launcher activity, hooks two text views before the screen is
 * shown, then idles the main looper in a loop, copying toasts, started activities and text changes
 * into seen in the order it finds them. The lists and activity stay readable after launch returns,
 * which is how callers inspect a finished run.
 */
package com.lanrerix.icecream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlayerServer;
import standin.VimeoServer;

/**
 * Starts the app as its users do, under Robolectric: "playerId" stored in "UserData" as a
 * registered device has it, then the launcher activity of the manifest, against the stand-ins of
 * stubs/. It runs the main looper until the screen shows one of its closing toasts (or has finished
 * and shows nothing more), and keeps what a user would have seen.
 */
public class AppRun {

    /**
     * The loop stops as soon as the newest toast is one of these; any other toast, such as
     * "Playlist content is empty", lets the run go on.
     */
    private static final List<String> LAST_TOASTS =
            List.of("Download Complete", "No content available", "Check Internet Connection");

    /**
     * Every event of the run in order, each with a prefix naming its kind: "label: ", "progress:
     * ", "toast: " or "started: ".
     */
    public final List<String> seen = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    public final List<String> started = new ArrayList<>();
    public Activity activity;

    /**
     * With servers false nothing is bound here, so a test can hold the player port with a server
     * of its own or leave it unanswered.
     */
    public static AppRun launch(String playerId, boolean servers) throws Exception {
        AppRun run = new AppRun();
        HttpServer player = null;
        HttpServer vimeo = null;
        try {
            if (servers) {
                // The data folder, keystore and password come from system properties that must be
                // set; a missing one gives null, and new File or toCharArray then throws.
                File data = new File(System.getProperty("standin.data"));
                player = PlayerServer.start(data);
                vimeo = VimeoServer.start(data, new File(System.getProperty("standin.keystore")),
                        System.getProperty("standin.password").toCharArray());
            }
            run.drive(playerId);
        } finally {
            if (player != null) player.stop(0);
            if (vimeo != null) vimeo.stop(0);
        }
        return run;
    }

    private void drive(String playerId) throws Exception {
        // Clears toasts from an earlier run in the same process; the copy loop below indexes the
        // shown toasts from zero, so old ones would be taken as this run's.
        ShadowToast.reset();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the id is in place before the activity is created and
        // reads it.
        context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putString("playerId", playerId).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher intent, so the run follows whatever
        // activity the app declares as its entry.
        Class<? extends Activity> screen =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create here: the watched views exist once the layout is set, and the watchers must
        // be attached before start and resume so no early change of label or progress is missed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launcher).create();
        activity = controller.get();
        watch(R.id.textView, "label: ");
        watch(R.id.textProgress, "progress: ");
        controller.start().postCreate(null).resume().visible();
        // A hard limit of 60 seconds of wall-clock time, whatever the app does.
        long end = System.currentTimeMillis() + 60_000;
        long quiet = 0;
        int count = -1;
        while (System.currentTimeMillis() < end
                && (toasts.isEmpty() || !LAST_TOASTS.contains(toasts.get(toasts.size() - 1)))) {
            // Runs every task queued on the main looper before the new events are collected.
            shadowOf(Looper.getMainLooper()).idle();
            // Every toast since the last step, as one step may show more than one.
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // toasts.size() is the index of the first toast not yet copied, since both lists grow
            // together; for example, with 2 copied and 4 shown, entries 2 and 3 are added.
            while (shown.size() > toasts.size()) {
                // The toast text is read by reflection from the shadow's field named text.
                String toast = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts.size())), "text");
                toasts.add(toast);
                seen.add("toast: " + toast);
            }
            Intent next;
            // Drains every queued start; the tests expect MainActivity here once the schedule is
            // stored.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                String name = next.getComponent().getClassName();
                started.add(name);
                seen.add("started: " + name);
            }
            // A walk that ends with no closing toast ends the run once the screen has finished and
            // nothing has changed for five seconds.
            if (seen.size() != count) {
                // Any new event moves the end of the five-second quiet window forward.
                count = seen.size();
                quiet = System.currentTimeMillis() + 5_000;
            } else if (activity.isFinishing() && System.currentTimeMillis() > quiet) {
                break;
            }
            // A short pause lets work on other threads go on between idles.
            Thread.sleep(10);
        }
    }

    /**
     * The id must be in the activity's layout; findViewById gives null otherwise and adding the
     * watcher throws. Each change is recorded with name as its prefix.
     */
    private void watch(int id, String name) {
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                seen.add(name + text);
            }
        });
    }

    /** The app's media folder, DisplayMedia/ of its external files folder. */
    public File media() {
        // Valid only after drive has set activity; the folder may not exist, so listFiles on it
        // can give null, as Launch allows for.
        return new File(activity.getExternalFilesDir(""), "DisplayMedia");
    }
}
