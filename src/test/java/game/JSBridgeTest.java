/*
 * Drives the script bridge end to end: most tests boot the app, send a script message, and check
 * the JSON reply the script would receive, or call a static JSBridge method as the engine does.
 * The second argument of ask names the reply awaited, so a message can be answered under another
 * type, as SwitchLogin is answered with Logout. Beyond replies, the tests check what the app does
 * on the device side: toasts, the clipboard, started activities, window brightness, the splash
 * dialog, alerts and what the local server records.
 */
package game;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.galterix.android.czsg.R;

import host.ExitTrap;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script bridge: each message type and static call the script uses.
 */
public class JSBridgeTest extends AppHarness {

    @Test
    public void initStartRepliesWithDeviceChannelAndZones() throws Exception {
        boot();
        // InitStart is the first message of the handshake, and InitEnd below closes it; both
        // answer ResultCode 1 on success.
        JSONObject reply = ask("{\"Type\":\"InitStart\"}", "InitStart");
        assertEquals(1, reply.getInt("ResultCode"));
        assertEquals("en-US", reply.getString("Lang"));
        // The asset root points at the local server's cdn folder for version 2.0.5 and language
        // en, and ends with a slash.
        assertEquals("http://127.0.0.1:18038/cdn/2.0.5/en/", reply.getString("AssetsRootUrl"));
        assertEquals("1001", reply.getJSONObject("Channel").getString("ChannelPacketId"));
        // The channel carries packet id 1001 and two big zones, the same id that ChannelInit later
        // reports as AppSdkAppID.
        assertEquals(2, reply.getJSONObject("Channel").getJSONArray("BigZones").length());
        assertEquals(1, ask("{\"Type\":\"InitEnd\"}", "InitEnd").getInt("ResultCode"));
    }

    @Test
    public void repliesBeforeTheEngineIsLoadedAreDropped() {
        // a network that is not connected yet holds the fetch, so the engine cannot load meanwhile
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        MainActivity activity = launch(launchIntent());
        // This InitEnd is sent while the fetch is held, so it arrives before the engine has
        // loaded.
        JSBridge.receiveMessage("{\"Type\":\"InitEnd\"}");
        waitFor(() -> true);
        // Nothing was forwarded: the engine is still not loaded and the script has received no
        // message at all.
        assertFalse(loaded(activity));
        assertTrue(script.isEmpty());
    }

    @Test
    public void channelInitRegistersTheAppAtTheSdkServer() throws Exception {
        boot();
        JSONObject reply = ask("{\"Type\":\"ChannelInit\"}", "ChannelInit");
        assertEquals(1, reply.getInt("ResultCode"));
        assertEquals("1001", reply.getString("AppSdkAppID"));
        // Empties the server's app registry, after which the same ChannelInit answers ResultCode
        // 0, so registration succeeds only while the server knows the app.
        data("sdk/apps.json", "{}");
        assertEquals(0, ask("{\"Type\":\"ChannelInit\"}", "ChannelInit").getInt("ResultCode"));
    }

    @Test
    public void loginAnswersThePlayerOrTheFailureWithAToast() throws Exception {
        boot();
        JSONObject reply = ask("{\"Type\":\"Login\"}", "Login");
        // A successful login answers ResultCode 10, not the 1 that the other messages use, with
        // player id 100001 and a non-empty token.
        assertEquals(10, reply.getInt("ResultCode"));
        assertEquals("100001", reply.getString("PlayerID"));
        assertFalse(reply.getString("PlayerToken").isEmpty());
        // the same device signs in to the same account
        assertEquals("100001", ask("{\"Type\":\"Login\"}", "Login").getString("PlayerID"));
        // With the server gone the login fails with ResultCode 0, and its ResultMessage is also
        // shown to the person as a toast.
        server.stop();
        reply = ask("{\"Type\":\"Login\"}", "Login");
        assertEquals(0, reply.getInt("ResultCode"));
        assertEquals(reply.getString("ResultMessage"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutRepliesAndSwitchLoginSendsLogoutThroughTheSdk() throws Exception {
        boot();
        assertEquals(1, ask("{\"Type\":\"Logout\"}", "Logout").getInt("ResultCode"));
        // SwitchLogin has no reply of its own type; it is answered by a Logout reply whose
        // LogoutType is spelled nomal.
        JSONObject logout = ask("{\"Type\":\"SwitchLogin\"}", "Logout");
        assertEquals("nomal", logout.getString("LogoutType"));
    }

    @Test
    public void copyOpenUrlBrightnessExitAndUserData() throws Exception {
        MainActivity activity = boot();
        // Copy answers with its own Type and puts Text on the primary clip; the Label is not
        // checked.
        assertEquals("Copy", ask("{\"Type\":\"Copy\",\"Label\":\"id\",\"Text\":\"100001\"}", "Copy").getString("Type"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // OpenUrl gets no reply that is checked here; it starts a VIEW activity on the given URL.
        JSBridge.receiveMessage("{\"Type\":\"OpenUrl\",\"Url\":\"http://127.0.0.1:18038/help\"}");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18038/help", view.getDataString());

        // Value is on a 0 to 255 scale: 51 / 255 = 0.2, which becomes the window's
        // screenBrightness.
        JSBridge.receiveMessage("{\"Type\":\"ScreenBrightness\",\"Value\":51}");
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        assertEquals(1, ask("{\"Type\":\"Exit\"}", "Exit").getInt("ResultCode"));

        // Signs in first as player 100001; the role report below carries that AccountID and
        // reaches the server, while the later one for AccountID 999 is refused.
        ask("{\"Type\":\"Login\"}", "Login");
        JSBridge.receiveMessage("{\"Type\":\"UserData\",\"SourceType\":\"1\",\"ServerName\":\"Asia 1\",\"ServerID\":\"1001\","
                + "\"AccountType\":\"1\",\"AccountID\":\"100001\",\"AccountName\":\"a\",\"RoleID\":\"r1\",\"RoleName\":\"Hero\","
                + "\"Level\":\"7\",\"Vip\":\"0\",\"OnlineTime\":\"9\",\"Gender\":\"1\",\"Age\":\"20\"}");
        // Waits until the server has recorded exactly one role; roleName and roleLev come from
        // RoleName and Level.
        waitFor(() -> server.roles.size() == 1);
        assertEquals("Hero", server.roles.get(0).get("roleName").getAsString());
        assertEquals("7", server.roles.get(0).get("roleLev").getAsString());
        // Waits for the first report's success log, so the refusal logged next can only belong to
        // the second report.
        waitFor(() -> logged("FqGame", "commitRoleInfo done"));
        JSBridge.receiveMessage("{\"Type\":\"UserData\",\"SourceType\":\"1\",\"ServerName\":\"Asia 1\",\"ServerID\":\"1001\","
                + "\"AccountType\":\"1\",\"AccountID\":\"999\",\"AccountName\":\"a\",\"RoleID\":\"r2\",\"RoleName\":\"Nobody\","
                + "\"Level\":\"1\",\"Vip\":\"0\",\"OnlineTime\":\"9\",\"Gender\":\"1\",\"Age\":\"20\"}");
        // The report for account 999 is refused at /sdk/role and logged under FqGame, and the
        // server still holds only the first role.
        waitFor(() -> logged("FqGame", "fail: refused: /sdk/role"));
        assertEquals(1, server.roles.size());
    }

    /**
     * True when any log line under the tag has exactly this message; a partial match does not
     * count, and a tag with no lines gives false.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashFollowsTheScriptUntilHidden() throws Exception {
        boot();
        // The splash shown at boot, read from the static field that MainActivity keeps.
        SplashDialog splash = MainActivity.mSplashDialog;
        TextView tips = splash.findViewById(R.id.splash_tips);
        TextView percent = splash.findViewById(R.id.splash_percent);
        // setTips is followed by setTip, and the single tip set last is what the tips view shows.
        JSBridge.setTips(new String[]{"a", "b"});
        JSBridge.setTip("one tip");
        // 57.9 shows as 57%: the fraction is dropped, not rounded to 58.
        JSBridge.loading(57.9);
        // #FF0000 colours the percent text and #00FF00 the root background, checked below as
        // Color.RED and Color.GREEN.
        JSBridge.setFontColor("#FF0000");
        JSBridge.bgColor("#00FF00");
        waitFor(() -> true);
        assertEquals("one tip", tips.getText().toString());
        assertEquals("57%", percent.getText().toString());
        assertEquals(Color.RED, percent.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) splash.findViewById(R.id.splash_root).getBackground()).getColor());
        // Turning text info off sets the tips view to GONE, not INVISIBLE.
        JSBridge.showTextInfo(false);
        waitFor(() -> true);
        assertEquals(View.GONE, tips.getVisibility());
        // After hideSplash(false) the dialog is no longer showing; only the HideSplash message
        // below is checked to dismiss it.
        JSBridge.hideSplash(false);
        waitFor(() -> true);
        assertFalse(splash.isShowing());
        JSBridge.receiveMessage("{\"Type\":\"HideSplash\"}");
        waitFor(() -> true);
        assertTrue(shadowOf(splash).hasBeenDismissed());
    }

    @Test
    public void loaderChannelAnswersAndItsLoadErrorAlertRetriesOrRestarts() throws Exception {
        boot();
        // Messages on the loader's channel are answered with replies whose method is
        // androidReceiveMessage.
        JSBridge.androidReceiveMessage("{\"Type\":\"AndroidInitStart\"}");
        JSONObject reply = reply("AndroidInitStart");
        assertEquals("androidReceiveMessage", reply.getString("method"));
        // A LoadResError raises the alert found by the text of lan02; its positive button asks the
        // loader to retry with AndroidRetryLoadApp.
        JSBridge.androidReceiveMessage("{\"Type\":\"AndroidAppInitError\",\"ErrorType\":\"LoadResError\"}");
        tap(alert(str(R.string.lan02)), DialogInterface.BUTTON_POSITIVE);
        assertEquals("androidReceiveMessage", reply("AndroidRetryLoadApp").getString("method"));
        JSBridge.androidReceiveMessage("{\"Type\":\"AndroidAppInitError\",\"ErrorType\":\"LoadResError\"}");
        AlertDialog alert = alert(str(R.string.lan02));
        // The negative button ends the process through System.exit, which ExitTrap records, and an
        // activity of the app's own package has been started, so the app comes back as a restart.
        tap(alert, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ExitTrap.exited);
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void staticCallsFromTheScript() throws Exception {
        boot();
        // toBackground and toFront each send the script a message whose Type names the call.
        JSBridge.toBackground();
        assertEquals("ToBackground", reply("ToBackground").getString("Type"));
        JSBridge.toFront();
        assertEquals("ToFront", reply("ToFront").getString("Type"));
        assertEquals(str(R.string.lan102), JSBridge.getLanguage("lan102"));
        // A key with no string resource gives the empty string, not null and not the key itself.
        assertEquals("", JSBridge.getLanguage("lan999"));
        AtomicReference<String> body = new AtomicReference<>();
        // The body comes back through the callback rather than as a return value, so the test
        // waits until it is set; the second argument is passed empty.
        JSBridge.httpGet("http://127.0.0.1:18038/cdn/2.0.5/en/index.js", "", body::set);
        waitFor(() -> body.get() != null);
        assertTrue(body.get().startsWith("// index.js of cdn/2.0.5/en"));
    }
}
