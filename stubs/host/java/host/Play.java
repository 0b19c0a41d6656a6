/*
 * The start's host part (not app code): Robolectric stands in for the device and this class for
 * the device's own parts, the person, the game's script and the game's own calls. It starts the
 * server stand-in, grants the manifest's normal permissions as Android does at install, creates
 * MainApplication, launches MainActivity from the package's launch intent and keeps the main looper
 * running, printing what a person would see (splash, alerts, toasts, ads, the clipboard, the
 * engine's start URL, started activities and services) and what the server stand-in receives that
 * the app shows nowhere. As the device it answers permission requests, runs started services and
 * plays the DownloadManager. Standard input is read on its own thread, a line an action:
 * a JSON object goes to JSBridge.receiveMessage, "loader {...}" to JSBridge.androidReceiveMessage,
 * "tap <button text>" taps that button of the alert on screen, "back", "network off|connecting|on",
 * "background", "foreground", "js <method> <JSON array>" and "ad <kind> ..." are described in the
 * README; each message that reaches the script is printed. On System.exit it relaunches the app if
 * the app asked to be started again just before, else the run ends.
 * Run: mvn -q test-compile exec:java
 */
package host;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galterix.android.czsg.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.OnAdVideoRewardListener;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;

import game.HttpCallBack;
import game.JSBridge;
import game.MainActivity;
import game.SplashDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Play {
    /** Put on the input queue when standard input ends. */
    private static final String END = new String("end of input");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application application;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private int seenToasts = 0;
    private int seenLogs = 0;
    private int seenDownloads = 0;
    private int seenRoles = 0;
    private int seenAdActions = 0;
    private String splash = "";
    private String splashState = "";
    private String splashColours = "";
    private String ads = "";
    private String clipboard = null;
    private Intent relaunch = null;
    private ShadowActivity.PermissionsRequest answeredRequest = null;
    private ShadowActivity.IntentForResult forResult = null;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;
    private final Network wifi = ShadowNetwork.newInstance(1);
    /** Lines printed from other threads, printed by report() on the main one. */
    private final ConcurrentLinkedQueue<String> fromOtherThreads = new ConcurrentLinkedQueue<>();

    @Test
    public void play() throws Exception {
        server = StubServer.start();
        ExitTrap.install();
        try {
            application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
            // as on a device, the public folders (Download) lie in the external storage
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            ExportJavaFunction.listener = (method, value) -> System.out.println("script <- " + method + " " + value);
            FqGame.sOnAdVideoRewardListener = new OnAdVideoRewardListener() {
                @Override
                public void onAdVideoCloseAndReward(Placement placement) {
                    System.out.println("[reward] " + placement.getPlacementName());
                }

                @Override
                public void onAdVideoShowFailed(IronSourceError error) {
                    System.out.println("[rewarded video failed] " + error);
                }
            };
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    System.out.println("[input error] " + e);
                }
                lines.add(END);
            }, "standard input");
            reader.setDaemon(true);
            reader.start();
            launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            while (controller != null) {
                String line = lines.poll();
                if (line == null) {
                    step();
                    continue;
                }
                if (line == END) {
                    break;
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    act(line);
                } catch (ExitTrap.Exit e) {
                    // reported by settle()
                } catch (InvocationTargetException e) {
                    if (!(e.getCause() instanceof ExitTrap.Exit)) {
                        System.out.println("[app error] " + e.getCause());
                    }
                } catch (RuntimeException e) {
                    System.out.println("[error] " + e);
                }
                settle();
            }
        } finally {
            ExitTrap.uninstall();
            server.stop();
        }
    }

    /**
     * Carries out one input line.
     */
    private void act(String line) throws Exception {
        String[] words = line.split(" +");
        if (line.startsWith("loader ")) {
            JSBridge.androidReceiveMessage(line.substring(7));
        } else if (line.startsWith("tap ")) {
            tap(line.substring(4));
        } else if (line.startsWith("js ")) {
            js(line.substring(3).trim());
        } else if (words[0].equals("ad") && words.length > 1) {
            ad(words);
        } else if (words[0].equals("network") && words.length == 2) {
            network(words[1]);
        } else if (line.equals("back")) {
            back();
        } else if (line.equals("background")) {
            // Only pauses and stops the activity; unlike Android sending an activity to the
            // background, this never calls onSaveInstanceState.
            controller.pause().stop();
        } else if (line.equals("foreground")) {
            controller.restart().resume();
        } else {
            JSBridge.receiveMessage(line);
        }
    }

    private void launch(Intent intent) {
        System.out.println("[launch] " + describe(intent));
        ExitTrap.exited = false;
        splash = "";
        splashState = "";
        splashColours = "";
        ads = "";
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
    }

    /**
     * Runs the main looper until nothing new has shown for 1.5 s (at most 90 s), printing what
     * appears and handling an exit of the app.
     */
    private void settle() {
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (controller != null && System.currentTimeMillis() - lastChange < 1500
                && System.currentTimeMillis() - start < 90000) {
            if (step()) {
                lastChange = System.currentTimeMillis();
            }
        }
    }

    /**
     * Runs the main looper for a moment and prints what is new; then handles an exit of the app.
     * True when anything was new.
     */
    private boolean step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } catch (ExitTrap.Exit e) {
            // reported below
        } catch (RuntimeException e) {
            System.out.println("[app error] " + e);
        }
        boolean changed = report();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
            return true;
        }
        relaunch = null;
        return changed;
    }

    /**
     * Prints what is new since the last call, and does the device's part (permission requests,
     * started services, downloads); true when anything was new.
     */
    private boolean report() {
        boolean changed = false;
        SplashDialog splashDialog = MainActivity.mSplashDialog;
        if (splashDialog != null && controller != null) {
            View decor = splashDialog.getWindow().peekDecorView();
            String state = splashDialog.isShowing() ? "shown" : decor != null && decor.isAttachedToWindow() ? "hidden" : "closed";
            if (!state.equals(splashState)) {
                if (!splashState.isEmpty() || !state.equals("shown")) {
                    System.out.println("[splash " + state + "]");
                    changed = true;
                }
                splashState = state;
            }
        }
        if (splashDialog != null && splashDialog.isShowing()) {
            String now = text(splashDialog, R.id.splash_tips) + " " + text(splashDialog, R.id.splash_percent);
            if (!now.equals(splash)) {
                splash = now;
                System.out.println("[splash] " + (now.trim().isEmpty() ? "(no text)" : now.trim().replace("\n", " / ")));
                changed = true;
            }
            Drawable background = splashDialog.findViewById(R.id.splash_root).getBackground();
            String colours = "text " + colour(((TextView) splashDialog.findViewById(R.id.splash_tips)).getCurrentTextColor())
                    + " on " + (background instanceof ColorDrawable ? colour(((ColorDrawable) background).getColor()) : "an image");
            if (!colours.equals(splashColours)) {
                if (!splashColours.isEmpty()) {
                    System.out.println("[splash colours] " + colours);
                    changed = true;
                }
                splashColours = colours;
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
        FloatingAdView adView = FloatingAdView.get();
        if (adView != null && controller != null) {
            StringBuilder texts = new StringBuilder();
            texts(adView, texts);
            if (!texts.toString().equals(ads)) {
                ads = texts.toString();
                System.out.println("[ads on screen]" + (ads.isEmpty() ? " none" : ads));
                changed = true;
            }
        }
        ClipData clip = application.getSystemService(ClipboardManager.class).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && !String.valueOf(clip.getItemAt(0).getText()).equals(clipboard)) {
            clipboard = String.valueOf(clip.getItemAt(0).getText());
            System.out.println("[clipboard] " + clipboard);
            changed = true;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameEngine");
        for (; seenLogs < logs.size(); seenLogs++) {
            System.out.println("[engine] " + logs.get(seenLogs).msg);
            changed = true;
        }
        String printed;
        while ((printed = fromOtherThreads.poll()) != null) {
            System.out.println(printed);
            changed = true;
        }
        for (; seenRoles < server.roles.size(); seenRoles++) {
            System.out.println("[server got a role report] " + server.roles.get(seenRoles));
            changed = true;
        }
        for (; seenAdActions < server.adActions.size(); seenAdActions++) {
            System.out.println("[server got an ad action] " + server.adActions.get(seenAdActions));
            changed = true;
        }
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                continue;
            }
            System.out.println("[activity started] " + describe(started));
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                relaunch = started;
            }
            changed = true;
        }
        if (controller != null) {
            ShadowActivity activity = shadowOf(controller.get());
            ShadowActivity.IntentForResult next;
            while ((next = activity.getNextStartedActivityForResult()) != null) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    forResult = next;
                }
            }
            changed |= answerPermissionRequest();
        }
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            System.out.println("[service started] " + describe(started));
            runService(started);
            changed = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        changed |= download();
        return changed;
    }

    /**
     * Answers the activity's newest permission request as Android does: granted for what the app
     * holds, denied otherwise; the install permission is never granted through a request.
     */
    private boolean answerPermissionRequest() {
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            // A dangerous permission not yet held is denied at once, where a device would first
            // ask the person.
            boolean granted = !permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    && application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            answers.append(" ").append(permission).append(granted ? " granted" : " denied");
        }
        System.out.println("[permission request]" + answers);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Runs a started service as Android does: created once, then onStartCommand with the intent.
     */
    private void runService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Flags are always 0, and startId counts across all services together, whereas Android
            // numbers the starts of each service on its own.
            service.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            System.out.println("[no such service] " + e.getMessage());
        }
    }

    /**
     * Plays the device's DownloadManager: fetches each new request into its destination, marks it
     * done and broadcasts that.
     */
    private boolean download() {
        ShadowDownloadManager manager = shadowOf(application.getSystemService(DownloadManager.class));
        boolean changed = false;
        for (; seenDownloads < manager.getRequestCount(); seenDownloads++) {
            DownloadManager.Request request = manager.getRequest(seenDownloads);
            String url = shadowOf(request).getUri().toString();
            int status;
            try {
                // Fetches the whole file at once on the main looper's thread, so the app never
                // sees a running download or partial progress, unlike DownloadManager, which
                // downloads in the background and reports bytes as they arrive.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                File file = new File(shadowOf(request).getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                shadowOf(request).setTotalSize(file.length());
                shadowOf(request).setBytesSoFar(file.length());
                status = DownloadManager.STATUS_SUCCESSFUL;
                System.out.println("[downloaded] " + url + " -> " + file + " (" + file.length() + " bytes)");
            } catch (Exception e) {
                // Any error, including an HTTP status of 400 or more, gives STATUS_FAILED with no
                // reason recorded, where DownloadManager also records a reason for a failed
                // download.
                status = DownloadManager.STATUS_FAILED;
                System.out.println("[download failed] " + url + ": " + e.getMessage());
            }
            shadowOf(request).setStatus(status);
            application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) seenDownloads));
            changed = true;
        }
        return changed;
    }

    /**
     * The person comes back from the last screen that the app opened for a result.
     */
    private void back() {
        if (forResult == null) {
            System.out.println("[no screen to come back from]");
            return;
        }
        // Only ends a screen that was opened for a result, with RESULT_CANCELED and no data;
        // unlike the device's back key, it never reaches the activity's own back handling.
        shadowOf(controller.get()).receiveResult(forResult.intent, android.app.Activity.RESULT_CANCELED, null);
        forResult = null;
    }

    /**
     * Changes the device's active network and tells the app's default-network callbacks.
     */
    private void network(String state) {
        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        NetworkInfo before = manager.getActiveNetworkInfo();
        boolean wasConnected = before != null && before.isConnected();
        NetworkInfo now;
        if (state.equals("off")) {
            now = null;
        } else if (state.equals("connecting")) {
            now = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
                    true, NetworkInfo.State.CONNECTING);
        } else if (state.equals("on")) {
            now = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                    true, NetworkInfo.State.CONNECTED);
        } else {
            System.out.println("[network is off, connecting or on]");
            return;
        }
        shadowOf(manager).setActiveNetworkInfo(now);
        boolean connected = now != null && now.isConnected();
        // A callback is called only when the state changes between connected and not connected,
        // and then only with onLost or onAvailable; Android also calls onCapabilitiesChanged and
        // onLinkPropertiesChanged after onAvailable, and here a network that is only connecting
        // reaches no callback.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (wasConnected && !connected) {
                callback.onLost(wifi);
            } else if (!wasConnected && connected) {
                callback.onAvailable(wifi);
            }
        }
    }

    /**
     * Calls a public static method of JSBridge as the engine does for the script; a HttpCallBack
     * parameter gets one that prints the body it is given.
     */
    private void js(String call) throws Exception {
        int space = call.indexOf(' ');
        String name = space < 0 ? call : call.substring(0, space);
        JsonArray args = space < 0 ? new JsonArray() : JsonParser.parseString(call.substring(space + 1)).getAsJsonArray();
        for (Method method : JSBridge.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int given = 0;
            for (Class<?> type : types) {
                given += type == HttpCallBack.class ? 0 : 1;
            }
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || given != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                values[i] = types[i] == HttpCallBack.class ? (HttpCallBack) body -> fromOtherThreads.add("[httpGet body] " + body)
                        : new Gson().fromJson(args.get(next++), types[i]);
            }
            Object answer = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("[returned] " + answer);
            }
            return;
        }
        System.out.println("[no JSBridge method " + name + " taking " + args.size() + " arguments]");
    }

    /**
     * Calls the SDK's ads with the running activity, as the game's Java code does.
     */
    private void ad(String[] words) {
        MainActivity activity = controller.get();
        switch (words[1]) {
            case "banner":
                AdUtils.showBanner(activity, words[2]);
                break;
            case "native":
                AdUtils.showNative(activity, Float.parseFloat(words[2]), Float.parseFloat(words[3]),
                        Integer.parseInt(words[4]), Integer.parseInt(words[5]));
                break;
            case "close":
                AdUtils.closeNativeAd(activity);
                break;
            case "interstitial":
                AdUtils.showInterstitial(activity, words[2]);
                break;
            case "video":
                AdUtils.showRewardedVideo(activity, words[2]);
                break;
            case "ready":
                System.out.println("[ad ready] " + AdUtils.isAdReady(activity, Integer.parseInt(words[2])));
                break;
            default:
                System.out.println("[ad is banner, native, close, interstitial, video or ready]");
        }
    }

    private void tap(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                // Only positive and negative buttons are matched, so a neutral button, which a
                // person could press, can never be tapped.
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

    /**
     * Adds the texts of the visible text views under the view.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String colour(int colour) {
        return String.format("#%06X", colour & 0xFFFFFF);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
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
