package com.quatanor.updatesoftware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatanor.updatesoftware.db.SQLite;
import com.quatanor.updatesoftware.db.SQLiteData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/** Installs test packages, points the update checker at stubs/store and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A file URI to the stub folder, so checks read pages from disk with no server.
     */
    static final String STORE = new File("stubs/store").getAbsoluteFile().toURI().toString();

    @Before
    public void pointStoreAtStubs() {
        // Set before each test, because a held server or dead port set by an earlier test stays in
        // the system properties.
        System.setProperty("updatechecker.store", STORE);
    }

    /**
     * Serves stubs/store over HTTP on this machine and points the update checker at it; each answer
     * waits for a permit of the returned semaphore.
     */
    static Semaphore heldStore() throws IOException {
        // Port 0 takes any free port. The backlog of 50 queues checks while their answers are
        // held.
        ServerSocket store = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Semaphore answers = new Semaphore(0);
        Thread server = new Thread(() -> {
            while (true) {
                try (Socket check = store.accept()) {
                    // Only the request line is read. Its second word is the path, whose leading
                    // slash is dropped to find the file.
                    String path = new BufferedReader(new InputStreamReader(check.getInputStream())).readLine().split(" ")[1];
                    File page = new File("stubs/store", path.substring(1));
                    // A permit is taken after the request is read, so the checker has already
                    // asked and is waiting. Each permit lets one answer out.
                    answers.acquireUninterruptibly();
                    // HTTP/1.0 with no length, so closing the socket ends the body.
                    check.getOutputStream().write((page.isFile()
                            ? "HTTP/1.0 200 OK\r\n\r\n" + new String(Files.readAllBytes(page.toPath()))
                            : "HTTP/1.0 404 Not Found\r\n\r\n").getBytes());
                } catch (IOException e) {
                    // Any I/O error ends the server thread, and no later connection is accepted.
                    return;
                }
            }
        });
        // Daemon, so the thread blocked in accept does not keep the JVM running.
        server.setDaemon(true);
        server.start();
        System.setProperty("updatechecker.store", "http://127.0.0.1:" + store.getLocalPort() + "/");
        return answers;
    }

    /** Installs a package whose store file in stubs/store tells its store version. */
    static PackageInfo install(String packageName, String version, boolean system, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        // An empty list is stored as null, which the details show as a dash.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = "Label " + packageName;
        // FLAG_SYSTEM decides whether the package shows under System Apps or Installed Apps.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.targetSdkVersion = 33;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Gives the package an activity that handles the filter's intents. */
    static void addActivity(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Gives the package a launcher activity, so that it has a launch intent. */
    static void addLauncher(String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(packageName, filter);
    }

    /** The package names that a list's rows show, in order. */
    static List<String> packages(ListView list) {
        List<String> names = new ArrayList<>();
        // A list without an adapter yields no names instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((PackageInfo) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    /** The package names saved in the update list, oldest first. */
    static List<String> saved() {
        List<String> names = new ArrayList<>();
        // Opens the app's own database, so rows the screens under test wrote show here.
        for (SQLiteData row : new SQLite(RuntimeEnvironment.getApplication()).getAllitems()) {
            names.add(row.getPkName());
        }
        return names;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start, postCreate, resume and visible, so dialogs shown on start are
        // up.
        return controller.setup().get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the last started screen is of another type.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs what the click posted to the main looper before the caller checks.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, so the delayed posts (ads fallback, dialogs) run. */
    static void idleFor(long millis) {
        // Advances only the looper's clock. No real time passes, so worker threads get none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass (the scan checks a package every 2 s) with the main looper running. */
    static void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // await gives up after 10 s, so waits longer than that fail.
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for the store checks' worker threads to answer on the main looper, whose clock runs on
     * with real time (a frame must run to lift a layout's sync barrier before the answers do).
     */
    static void await(BooleanSupplier condition) {
        // Ten seconds of real time, then the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping gives the worker threads real time, and idleFor then runs what they
                // posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advancing the clock by the same 20 ms keeps it in step with real time.
            idleFor(20);
        }
    }
}
