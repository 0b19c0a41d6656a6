/*
 * Base class for the Robolectric tests: it runs the app against a StubServer that reads its own
 * per-test copy of stubs/server-data. Before each test it copies the data and starts the server,
 * and grants three permissions. It also sends every script message from ExportJavaFunction into
 * script with its method name added, and installs ExitTrap. After each test it removes the trap,
 * clears the payment hook, tears down any activity and stops the server. Tests start the app with
 * launch or boot, drive it with ask or JSBridge, and wait with waitFor. Main-thread work posted by
 * the app runs while waitFor idles the looper.
 */
package game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import host.ExitTrap;
import host.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the start does: the server stand-in on a copy of its data, the manifest's normal
 * permissions granted, MainActivity launched from the launch intent, and the script's messages
 * collected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;
    protected Path data;
    /**
     * Created fresh in startHost and stopped in stopHost.
     */
    protected StubServer server;
    /**
     * Set by launch. It stays null in tests that never launch, and stopHost checks for that.
     */
    protected ActivityController<MainActivity> controller;
    /**
     * A copy-on-write list lets reply iterate while the listener appends, without
     * ConcurrentModificationException.
     */
    protected final List<JSONObject> script = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws IOException {
        // Each test gets a fresh copy, so tests that rewrite or delete data files do not affect
        // the next one.
        data = Files.createTempDirectory("server-data");
        Path source = Paths.get("stubs/server-data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk gives the root first and each directory before its contents. Copying a
            // directory creates it empty, so every file lands in an existing folder.
            // REPLACE_EXISTING covers the root, which relativizes to data itself and already
            // exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new StubServer(data);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // Malformed JSON from the app fails the test instead of being dropped.
        ExportJavaFunction.listener = (method, value) -> {
            try {
                script.add(new JSONObject(value).put("method", method));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        // Paired with the uninstall in stopHost and with the ExitTrap.Exit catch in waitFor.
        ExitTrap.install();
    }

    @After
    public void stopHost() {
        ExitTrap.uninstall();
        // Cleared so a paying hook set by one test does not pay in the next.
        BillingClient.paymentHook = null;
        if (controller != null) {
            try {
                // Teardown may throw when a test has already destroyed the activity; that case is
                // ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        server.stop();
    }

    protected void data(String file, String text) throws IOException {
        // The server reads from data, so requests after this call see the new text.
        Files.write(data.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    protected Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected MainActivity launch(Intent intent) {
        // Cleared before each launch so an exit from an earlier run cannot satisfy a wait for
        // ExitTrap.exited.
        ExitTrap.exited = false;
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    protected MainActivity boot() {
        MainActivity activity = launch(launchIntent());
        waitFor(() -> activity.isLoad);
        return activity;
    }

    protected static boolean loaded(MainActivity activity) {
        return activity.isLoad;
    }

    /**
     * Runs the main looper until the condition holds (at most 60 s).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each pass advances the looper by 10 ms and then sleeps
        // 10 ms of real time so other threads can make progress. Because the condition is checked
        // after the idle, waitFor(() -> true) runs exactly one pass, which tests use to flush
        // posted work.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } catch (ExitTrap.Exit e) {
                // recorded in ExitTrap.exited
            }
            // An Exit thrown during the idle is swallowed, so the condition is still checked on
            // the same pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sends a script message and waits for the script's reply of that type.
     */
    protected JSONObject ask(String json, String replyType) {
        // Cleared first so a reply left from an earlier exchange cannot match.
        script.clear();
        JSBridge.receiveMessage(json);
        return reply(replyType);
    }

    protected JSONObject reply(String type) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // The first message of the requested type wins.
            for (JSONObject message : script) {
                if (type.equals(message.optString("Type"))) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits for a showing alert whose message contains the text.
     */
    protected static AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only alerts still showing count, and the text needs only to appear somewhere in
                // the message.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Taps an alert button; its listener runs on the next pass of the main looper.
     */
    protected static void tap(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        // One looper pass runs the click listener before the caller continues.
        waitFor(() -> true);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
