package com.zalrilin.qile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrilin.qile.util.LocationPath;
import com.zalrilin.qile.util.ThreadPoolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.GameServer;

/**
 * The device's part: the stand-in server on a copy of stubs/data, reached through the JVM's proxy
 * settings, the permissions Android grants at install for the manifest's target, an ANDROID_ID, and the
 * engine library in the app's lib/ folder, as the installer leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected File data;
    protected HttpServer server;

    @Before
    public void install() throws IOException {
        data = Files.createTempDirectory("server").toFile();
        Path from = Paths.get("stubs/data");
        for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
            Files.copy(path, data.toPath().resolve(from.relativize(path).toString()),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        server = GameServer.start(data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_WIFI_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        File lib = new File(LocationPath.getRootPath(app), "lib/libcocos2dcpp.so");
        lib.getParentFile().mkdirs();
        Files.copy(Paths.get("target/libcocos2dcpp.so"), lib.toPath());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts the launcher from the manifest and runs it until it opens a screen or shows a dialog. */
    protected Activity launch() throws Exception {
        Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / "
                    + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return launcher;
        }
        System.out.println("opens: " + next.getComponent().getShortClassName());
        return open(next);
    }

    /** Opens the screen an intent names, printing what it shows each time a text on it changes. */
    protected Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        final View screen = controller.get().getWindow().getDecorView();
        System.out.println("screen:" + text(screen, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("screen:" + text(screen, null));
            }
        }));
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /** The queries the stats stand-in got, one for each request. */
    protected List<String> stats() throws IOException {
        File log = new File(data, "stats.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /** Runs the main looper until the app's worker threads are done and nothing is left to run. */
    protected void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.threadCachedPool();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        do {
            looper.idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !looper.isIdle()) && System.currentTimeMillis() < end);
    }

    /** What a screen shows; a watcher given is told of each later change of its texts. */
    private static String text(View view, TextWatcher watcher) {
        if (view instanceof TextView) {
            if (watcher != null) {
                ((TextView) view).addTextChangedListener(watcher);
            }
            return " " + ((TextView) view).getText();
        }
        if (view instanceof ProgressBar) {
            return " [" + ((ProgressBar) view).getProgress() + "%]";
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i), watcher);
        }
        return text;
    }
}
