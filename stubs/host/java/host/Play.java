/*
 * The start's host part (not app code): Robolectric stands in for the device and this class for
 * the person and the game's script. It starts the server stand-in, grants the manifest's normal
 * permissions as Android does at install, creates MainApplication, launches MainActivity from the
 * package's launch intent and runs the main looper, printing what a person would see (splash,
 * alerts, toasts, the engine's start URL, started activities and services). Then it reads standard
 * input: a JSON object goes to JSBridge.receiveMessage, "loader {...}" to
 * JSBridge.androidReceiveMessage, "tap <button text>" taps that button of the alert on screen;
 * each message that reaches the script is printed. On System.exit it relaunches the app if the app
 * asked to be started again just before, else the run ends.
 * Run: mvn -q test-compile exec:java
 */
package host;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galterix.android.czsg.R;

import game.JSBridge;
import game.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import layaair.game.browser.ExportJavaFunction;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Play {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application application;
    private ActivityController<MainActivity> controller;
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private int seenToasts = 0;
    private int seenLogs = 0;
    private String splash = "";
    private Intent relaunch = null;

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start();
        ExitTrap.install();
        try {
            application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
            ExportJavaFunction.listener = (method, value) -> System.out.println("script <- " + method + " " + value);
            launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (controller != null && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    if (line.startsWith("loader ")) {
                        JSBridge.androidReceiveMessage(line.substring(7));
                    } else if (line.startsWith("tap ")) {
                        tap(line.substring(4));
                    } else {
                        JSBridge.receiveMessage(line);
                    }
                } catch (ExitTrap.Exit e) {
                    // reported by settle()
                }
                settle();
            }
        } finally {
            ExitTrap.uninstall();
            server.stop();
        }
    }

    private void launch(Intent intent) {
        System.out.println("[launch] " + describe(intent));
        ExitTrap.exited = false;
        splash = "";
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
    }

    /**
     * Runs the main looper until nothing new has shown for 1.5 s (at most 90 s), printing what
     * appears; then handles an exit of the app.
     */
    private void settle() {
        relaunch = null;
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (!ExitTrap.exited && System.currentTimeMillis() - lastChange < 1500
                && System.currentTimeMillis() - start < 90000) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } catch (ExitTrap.Exit e) {
                // reported below
            } catch (RuntimeException e) {
                System.out.println("[app error] " + e);
            }
            if (report()) {
                lastChange = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        report();
        if (ExitTrap.exited) {
            System.out.println("[process ended: System.exit]");
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // the old process is gone either way
            }
            controller = null;
            report();
            if (relaunch != null) {
                Intent intent = relaunch;
                relaunch = null;
                launch(intent);
            }
        }
    }

    /**
     * Prints what is new since the last call; true when anything was.
     */
    private boolean report() {
        boolean changed = false;
        Dialog splashDialog = MainActivity.mSplashDialog;
        if (splashDialog != null && splashDialog.isShowing()) {
            String now = text(splashDialog, R.id.splash_tips) + " " + text(splashDialog, R.id.splash_percent);
            if (!now.equals(splash)) {
                splash = now;
                System.out.println("[splash] " + now.trim());
                changed = true;
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing() && seenDialogs.add(dialog)) {
                System.out.println("[loading spinner]");
                changed = true;
            } else if (dialog instanceof AlertDialog && dialog.isShowing() && seenDialogs.add(dialog)) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("[alert] " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage()
                        + " [" + button(alert, DialogInterface.BUTTON_POSITIVE) + "] [" + button(alert, DialogInterface.BUTTON_NEGATIVE) + "]");
                changed = true;
            }
        }
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; seenToasts < toasts.size(); seenToasts++) {
            System.out.println("[toast] " + shadowOf(toasts.get(seenToasts)).getTextOfLatestToast());
            changed = true;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameEngine");
        for (; seenLogs < logs.size(); seenLogs++) {
            System.out.println("[engine] " + logs.get(seenLogs).msg);
            changed = true;
        }
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("[activity started] " + describe(started));
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                relaunch = started;
            }
            changed = true;
        }
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            System.out.println("[service started] " + describe(started));
            changed = true;
        }
        return changed;
    }

    private void tap(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && text.equals(String.valueOf(button.getText()))) {
                        button.performClick();
                        return;
                    }
                }
            }
        }
        System.out.println("[no button " + text + " on screen]");
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == TextView.VISIBLE ? String.valueOf(view.getText()) : "";
    }

    private static String button(AlertDialog alert, int which) {
        Button button = alert.getButton(which);
        return button != null && button.getVisibility() == Button.VISIBLE ? String.valueOf(button.getText()) : "";
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        text.append(intent.getAction() != null ? intent.getAction() : "");
        if (intent.getComponent() != null) {
            text.append(" ").append(intent.getComponent().getShortClassName());
        }
        if (intent.getData() != null) {
            text.append(" ").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(" ").append(key).append("=").append(extras.get(key));
            }
        }
        return text.toString().trim();
    }
}
