/*
 * Tests the start-up flow. Most tests first change a launch condition: application meta-data,
 * server data files, connectivity or permissions. Each then launches MainActivity from the launch
 * intent and waits for isLoad, an alert, an exit or a started intent. The restart tests destroy
 * the first activity and launch again, either from the captured relaunch intent or from a plain
 * launch intent. The download test runs DownloadService alone against the shadow DownloadManager
 * and fakes the finished file itself.
 */
package game;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galterix.android.czsg.R;
import com.talvemex.fqgamesdk.download.DownloadService;

import host.ExitTrap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up: both boot paths, the server switch, fetch failures, network and permission handling,
 * the APK self-update and the lifecycle.
 */
public class BootTest extends AppHarness {

    /**
     * Reads the engine view through its first content child as a TextView, whose text includes the
     * script URL it loads.
     */
    private static String engineText(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /**
     * Changes the package's live meta-data. It only takes effect when done before launch, because
     * the app reads it during start-up.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void channelPathBootsTheZoneVersionWithTheDeviceLanguage() {
        MainActivity activity = boot();
        // The channel path builds the root from the CDN base, zone version 2.0.5 and language
        // folder en.
        assertEquals("http://127.0.0.1:18038/cdn/2.0.5/en/", activity.ASSETS_ROOT_URL);
        // The script URL gets a query parameter after index.js, so only the prefix is compared.
        assertTrue(engineText(activity).contains("http://127.0.0.1:18038/cdn/2.0.5/en/index.js?r="));
        TextView tips = MainActivity.mSplashDialog.findViewById(R.id.splash_tips);
        // The splash stays up after load and shows tip lan104.
        assertEquals(str(R.string.lan104), tips.getText().toString());
        assertTrue(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void legacyPathBootsFromAppResUrl() {
        // CHANNEL_VERSION false selects the legacy path, which serves version 0.0.0 under an extra
        // res folder.
        metaData().putBoolean("CHANNEL_VERSION", false);
        MainActivity activity = boot();
        assertEquals("http://127.0.0.1:18038/cdn/0.0.0/res/en/", activity.ASSETS_ROOT_URL);
    }

    @Test
    public void legacyPathRetriesABrokenConfigUntilItLoads() throws Exception {
        metaData().putBoolean("CHANNEL_VERSION", false);
        // The valid config is kept so it can be put back once the retries are seen.
        String config = new String(Files.readAllBytes(data.resolve("cdn/0.0.0/config.json")), "UTF-8");
        data("cdn/0.0.0/config.json", "{");
        MainActivity activity = launch(launchIntent());
        // At least two requests prove the broken config was fetched again rather than given up on.
        waitFor(() -> server.requests("/cdn/0.0.0/config.json") >= 2);
        data("cdn/0.0.0/config.json", config);
        waitFor(() -> loaded(activity));
    }

    @Test
    public void resUrlDirectoryIsAppendedWithASlash() {
        // The folder "cdn" gets a slash added, so it joins the root as "cdn/".
        metaData().putString("APP_RES_URL_DIRECTORY", "cdn");
        assertEquals("http://127.0.0.1:18038/cdn/2.0.5/en/cdn/", boot().ASSETS_ROOT_URL);
    }

    @Test
    public void encryptedConfigBootsLikeAPlainOne() throws Exception {
        String plain = new String(Files.readAllBytes(data.resolve("cdn/0.0.0/config.json")), "UTF-8");
        // The config is prefixed with "encryption" followed by Base64 of the plain text, and must
        // give the same root as the plain config.
        data("cdn/0.0.0/config.json", "encryption" + Base64.encodeToString(plain.getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals("http://127.0.0.1:18038/cdn/2.0.5/en/", boot().ASSETS_ROOT_URL);
    }

    @Test
    public void toVersionRestartsIntoTheTargetServersVersion() {
        boot();
        // RestartType 1 exits and starts a relaunch. That intent carries the target server as
        // ToServerID and IsToVersion as the string "true".
        JSBridge.receiveMessage("{\"Type\":\"ToVersion\",\"Version\":\"2.0.6\",\"ServerID\":\"1003\",\"BigZoneId\":1,\"RestartType\":1}");
        waitFor(() -> ExitTrap.exited);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals("1003", relaunch.getStringExtra("ToServerID"));
        assertEquals("true", relaunch.getStringExtra("IsToVersion"));
        // The first activity is torn down before the relaunch so two instances never run at once.
        controller.pause().stop().destroy();
        MainActivity activity = launch(relaunch);
        waitFor(() -> loaded(activity));
        // The relaunched app uses the requested version 2.0.6 both for its root and as
        // toGameVersion.
        assertEquals("http://127.0.0.1:18038/cdn/2.0.6/en/", activity.ASSETS_ROOT_URL);
        assertEquals("2.0.6", activity.toGameVersion);
    }

    @Test
    public void savedServerInfoIsLookedUpInTheServerListOnTheNextLaunch() {
        boot();
        JSBridge.receiveMessage("{\"Type\":\"ServerInfo\",\"ServerID\":\"1003\",\"ServerVersion\":\"\",\"BigZoneId\":1}");
        // Read straight after the message with no looper pass, so ServerInfo saves the server id
        // synchronously in the "data" preferences.
        assertEquals("1003", app.getSharedPreferences("data", 0).getString("toGameServerID", ""));
        JSBridge.receiveMessage("{\"Type\":\"ToVersion\",\"Version\":\"\",\"ServerID\":\"1003\",\"BigZoneId\":1,\"RestartType\":0}");
        waitFor(() -> ExitTrap.exited);
        // RestartType 0 exits without starting anything, so the next start must come from saved
        // preferences.
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.pause().stop().destroy();
        MainActivity activity = launch(launchIntent());
        waitFor(() -> loaded(activity));
        // server 1003 of region 1 runs 2.0.6.2, cut to three parts for the folder
        assertEquals("http://127.0.0.1:18038/cdn/2.0.6/en/", activity.ASSETS_ROOT_URL);
    }

    @Test
    public void unansweredFetchRetries79TimesThenAlertsAndRetriesFromTheAlert() throws Exception {
        // With channel-info.json gone, /channel/info never answers usefully.
        Files.delete(data.resolve("channel-info.json"));
        long start = System.currentTimeMillis();
        MainActivity activity = launch(launchIntent());
        // Blocks until the lan05 alert appears.
        AlertDialog alert = alert(str(R.string.lan05));
        // 49 immediate retries, then 30 on the one-second timer; the alert starts a new round at once
        long elapsed = System.currentTimeMillis() - start;
        // Thirty retries on a one-second timer put the alert at least 29 s in. The upper bound of
        // 50 s leaves room for the immediate retries.
        assertTrue(String.valueOf(elapsed), elapsed >= 29000 && elapsed < 50000);
        // 80 requests are the first attempt plus the 79 retries.
        assertTrue(server.requests("/channel/info") >= 80);
        // Restored before tapping so the round started by the alert succeeds.
        Files.copy(Paths.get("stubs/server-data/channel-info.json"), data.resolve("channel-info.json"));
        assertEquals(str(R.string.lan03), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> loaded(activity));
    }

    @Test
    public void missingZoneConfigSpendsTheRetryBudgetThenAlerts() throws Exception {
        // Without the zone config the fetch fails with lan37 after the same retry budget.
        Files.delete(data.resolve("cdn/0.0.0/config.json"));
        long start = System.currentTimeMillis();
        launch(launchIntent());
        // the next round's channel answer closes the alert again, so any alert shown counts
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).equals(str(R.string.lan37))));
        // The alert's timing shows that the whole retry budget was spent first.
        assertTrue(System.currentTimeMillis() - start >= 29000);
    }

    @Test
    public void eachErrorCodeShowsItsAlert() {
        MainActivity activity = boot();
        // The message for code n is texts[n - 2]. For example, code 9 uses texts[7], lan37.
        int[] texts = {R.string.lan05, R.string.lan06, R.string.lan07, R.string.lan08, R.string.lan09,
                R.string.lan10, R.string.lan11, R.string.lan37, R.string.lan12};
        for (int code = 2; code <= 10; code++) {
            // Sends each error code to the activity's handler directly, without causing a real
            // failure.
            activity.callHandle.sendEmptyMessage(code);
            waitFor(() -> true);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            AlertDialog alert = (AlertDialog) shown.get(shown.size() - 1);
            // The "{0}" placeholder is cut from the expected text and only the start is compared,
            // since the alert may fill in details after it.
            assertTrue(shadowOf(alert).getMessage().toString().startsWith(str(texts[code - 2]).replace("{0}", "")));
            // Code 10 has its own buttons: lan04 and lan14 instead of lan03 and lan04.
            assertEquals(str(code == 10 ? R.string.lan04 : R.string.lan03), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(str(code == 10 ? R.string.lan14 : R.string.lan04), alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
    }

    @Test
    public void engineStartFailureOffersRestartAndExit() throws Exception {
        // This config has no versionDefaultDirectory, so the engine cannot start. The alert names
        // the missing key and isLoad stays false.
        data("cdn/0.0.0/config.json", "{\"versionRootDirectory\":\"\",\"versionNumberDirectory\":true,"
                + "\"locale\":{\"clientVersion\":\"1\",\"config\":[{\"source\":\"en-US\",\"version\":{\"target\":\"en\"}}]}}");
        MainActivity activity = launch(launchIntent());
        // " {0}" is removed because the detail filled in there varies.
        AlertDialog alert = alert(str(R.string.lan12).replace(" {0}", ""));
        assertTrue(shadowOf(alert).getMessage().toString().contains("versionDefaultDirectory"));
        assertFalse(loaded(activity));
        // The negative button exits the app.
        tap(alert, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ExitTrap.exited);
    }

    @Test
    public void restartFromTheErrorAlertRelaunchesTheApp() {
        MainActivity activity = boot();
        activity.callHandle.sendEmptyMessage(2);
        // Here the negative button of the code 2 alert restarts rather than exits.
        tap(alert(str(R.string.lan05)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ExitTrap.exited);
        // The relaunch carries IsToVersion "true".
        assertEquals("true", shadowOf(app).getNextStartedActivity().getStringExtra("IsToVersion"));
    }

    @Test
    public void withoutNetworkTheSettingsOpenAndTheFetchResumesOnReturn() {
        // The real network is saved so it can be put back before the fetch resumes.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network leads to alert lan16 instead of a fetch.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = launch(launchIntent());
        AlertDialog alert = alert(str(R.string.lan16));
        assertEquals(str(R.string.lan17), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        // The alert opens wireless settings with AR_SETTING_NETWORK, the code onActivityResult
        // waits for.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.AR_SETTING_NETWORK, settings.requestCode);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Returning from settings with the network restored resumes the fetch.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        waitFor(() -> loaded(activity));
    }

    @Test
    public void networkPresentButNotConnectedAlertsWithRetry() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The Wi-Fi network exists and is available but is DISCONNECTED, which leads to alert
        // lan13 with a retry.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = launch(launchIntent());
        AlertDialog alert = alert(str(R.string.lan13));
        // Restored before the retry so the retry can succeed.
        shadowOf(manager).setActiveNetworkInfo(network);
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> loaded(activity));
    }

    @Test
    public void aNetworkThatComesBackStartsTheFetch() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = launch(launchIntent());
        alert(str(R.string.lan16));
        // A lost callback alone must not start a fetch.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        waitFor(() -> true);
        // No channel request has been made yet.
        assertEquals(0, server.requests("/channel/info"));
        shadowOf(manager).setActiveNetworkInfo(network);
        // Only onAvailable, with the network restored, starts the fetch.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        waitFor(() -> loaded(activity));
    }

    @Test
    public void missingInternetPermissionIsRequestedAndItsGrantStartsTheFetch() {
        // Denying INTERNET makes the activity request it at launch with request code
        // AR_SETTING_NETWORK.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        MainActivity activity = launch(launchIntent());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.AR_SETTING_NETWORK, request.requestCode);
        // A denial leads to alert lan18.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = alert(str(R.string.lan18));
        assertEquals(str(R.string.lan19), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Calling the result handler again with a grant starts the fetch.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> loaded(activity));
    }

    @Test
    public void newerApkAsksInstallPermissionThenDownloadsThroughTheSdkService() throws Exception {
        // The update file advertises version code 39, which the app treats as newer than itself
        // and offers.
        data("apk/update.json", "{\"versionCode\":39,\"versionName\":\"1.0.39\",\"apkUrl\":\"http://127.0.0.1:18038/apk/czsg-1.0.39.apk\"}");
        MainActivity activity = launch(launchIntent());
        tap(alert("1.0.39"), DialogInterface.BUTTON_POSITIVE);
        // Accepting the update first asks for REQUEST_INSTALL_PACKAGES.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUESTCODE_INSTALL_PACKAGES, request.requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, request.requestedPermissions[0]);

        // refused: the prompt leads to this app's install settings
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal prompt leads to the unknown-sources settings screen.
        tap(alert(str(R.string.lan34)), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // back from the settings: the download starts
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // Returning from settings starts DownloadService with the APK URL while the game stays
        // unloaded.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18038/apk/czsg-1.0.39.apk", service.getStringExtra(str(R.string.key_download_url)));
        assertFalse(loaded(activity));
    }

    @Test
    public void downloadServiceHandsTheFinishedApkToTheInstaller() throws Exception {
        String url = "http://127.0.0.1:18038/apk/czsg-1.0.39.apk";
        // as on a device, the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The URL travels under the key_download_url string resource, as the activity sends it.
        Intent start = new Intent(app, DownloadService.class).putExtra(str(R.string.key_download_url), url);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // The service enqueues exactly one DownloadManager request for that URL.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        assertEquals(url, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful does not write the file, so the test creates it in
        // Downloads, where the service looks.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "czsg-1.0.39.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The completion broadcast makes the service open the installer with the APK MIME type and
        // a FileProvider content URI.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> true);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.galterix.android.czsg.fileprovider/download/czsg-1.0.39.apk", installer.getDataString());

        // restarted by the system with no intent: there is nothing to download, so it stops
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        // A restart with a null intent returns START_NOT_STICKY and stops the service itself.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void lifecycleReachesTheEngineAndHoldsTheWakeLockWhileResumed() {
        boot();
        // The wake lock is held while resumed. It is released on pause and taken again on resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ShadowLog.clear();
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
        // The engine gets pause and resume in that order as its first two logs after clearing.
        assertEquals("pause", ShadowLog.getLogsForTag("GameEngine").get(0).msg);
        assertEquals("resume", ShadowLog.getLogsForTag("GameEngine").get(1).msg);
    }
}
