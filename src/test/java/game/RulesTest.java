/*
 * Checks, one rule at a time and without running the app, the logic the app builds on: choosing
 * the locale entry and language from a config JSON, choosing the main zone, parsing channel and
 * zone beans, reading permission results, passing network changes on to registered listeners, and
 * the screen and navigation bar helpers. Activities are only built, never taken through their
 * lifecycle, so each test calls the helpers directly. Robolectric supplies the device: qualifiers
 * set the locale, shadows grant permissions and fire network callbacks, and system properties are
 * overridden.
 */
package game;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import game.network.NetWorkManager;
import game.network.NetWorkState;
import game.network.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app rests on, tested apart from a running app: config and zone choice, bean
 * parsing, permission results, the network monitor and the screen helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The config has three entries: the first lists zh-CN and en-US with a space after the comma,
     * and the second (de-DE) and third (fr-FR, EN-us) are both marked default; replacing true with
     * false turns off both defaults.
     */
    private static final String LOCALE = "{\"locale\":{\"clientVersion\":\"1\",\"config\":["
            + "{\"source\":\"zh-CN, en-US\",\"version\":{\"target\":\"zh\"}},"
            + "{\"source\":\"de-DE\",\"default\":true,\"version\":{\"target\":\"de\"}},"
            + "{\"source\":\"fr-FR,EN-us\",\"default\":true,\"version\":{\"target\":\"en\"}}]}}";

    /**
     * Built only, not created or resumed, so none of its lifecycle code runs.
     */
    private static MainActivity activity() {
        return Robolectric.buildActivity(MainActivity.class).get();
    }

    /**
     * Writes a channel with id 3, clientVersion 1.2.3, clientUpdateType 1 and review on; regions
     * is spliced in as raw JSON, so a test can pass a malformed region.
     */
    private static ChannelBean channel(String regions) throws Exception {
        ChannelBean bean = new ChannelBean();
        bean.write(new JSONObject("{\"channelId\":3,\"channelName\":\"c\",\"clientVersion\":\"1.2.3\",\"clientUpdateType\":1,"
                + "\"review\":true,\"regions\":" + regions + "}"));
        return bean;
    }

    @Test
    public void localConfigMatchesTheLanguageCaseInsensitivelyElseTheFirstDefault() throws Exception {
        MainActivity activity = activity();
        // "zh-CN, en-US" is not trimmed, so en-US matches the third entry only
        assertEquals("en", activity.getLocalLanguage(activity.getLocalConfig(new JSONObject(LOCALE))));
        // Under ja-JP no source lists the language, so the first entry marked default wins: de-DE,
        // giving de, although the third entry is a default too.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        assertEquals("de", activity.getLocalLanguage(activity().getLocalConfig(new JSONObject(LOCALE))));
        // With both defaults off and still no match under ja-JP, no entry is chosen and
        // getLocalConfig gives null.
        assertNull(activity().getLocalConfig(new JSONObject(LOCALE.replace("true", "false"))));
    }

    @Test
    public void mainZoneIsTheTargetBigZoneElseTheFirstFlaggedElseTheFirst() throws Exception {
        MainActivity activity = activity();
        // A zone template with regionId and isFirst left open; zones 1, 2 and 3 are built with
        // isFirst 0, 1 and 0.
        String zone = "{\"regionId\":%d,\"regionName\":\"z\",\"isFirst\":%d,\"serverVersion\":\"1.0.0\",\"clientAssetsUrl\":\"u\"}";
        activity.channelBean = channel("[" + String.format(zone, 1, 0) + "," + String.format(zone, 2, 1) + "," + String.format(zone, 3, 0) + "]");
        // Before any target is set, zone 2, the only one with isFirst 1, is chosen over zone 1,
        // which comes first in the list.
        assertEquals(2, activity.getMainChannelZoneBean().bigZoneId);
        activity.toBigZoneId = 3;
        // A target that names an existing zone wins over the flag.
        assertEquals(3, activity.getMainChannelZoneBean().bigZoneId);
        activity.toBigZoneId = 7;
        // A target that matches no zone gives zone 1, the first in the list, not the flagged zone
        // 2.
        assertEquals(1, activity.getMainChannelZoneBean().bigZoneId);
    }

    @Test
    public void channelAndZoneParsing() throws Exception {
        ChannelBean bean = channel("[{\"regionId\":9,\"regionName\":\"Asia\",\"isFirst\":2,\"serverVersion\":\"2.0.5.3\","
                + "\"clientAssetsUrl\":\"http://cdn\"}]");
        assertEquals(3, bean.channelId);
        // clientVersion 1.2.3 is split on its dots, and its second and third parts give 2 and 3.
        assertEquals(2, bean.clientVersion2);
        assertEquals(3, bean.clientVersion3);
        assertTrue(bean.review);
        // A channel JSON without properties leaves the field null.
        assertNull(bean.properties);
        assertEquals(1, bean.channelZones.size());
        ChannelZoneBean zone = bean.channelZones.get(0);
        // isFirst 2 reads as false, while isFirst 1 marks a zone as flagged in the zone test
        // above.
        assertFalse(zone.isFirst);
        assertEquals("http://cdn/", zone.clientAssetsUrl);
        assertEquals(5, zone.gameVersion3);

        // a missing or mistyped key fails the write, in a region as in the channel
        assertThrows(JSONException.class, () -> channel("[{\"regionId\":\"x\"}]"));
        // This JSON differs from the one channel() writes by lacking clientUpdateType and having
        // the two-part clientVersion 1.0, and write throws JSONException.
        assertThrows(JSONException.class, () -> new ChannelBean().write(
                new JSONObject("{\"channelId\":4,\"channelName\":\"n\",\"clientVersion\":\"1.0\",\"review\":true,\"regions\":[]}")));
    }

    @Test
    public void permissionResultsAreReadAtTheNamesPosition() {
        // Each result is read at the index where its name sits in permissions: B is at index 1,
        // which is granted, and A at index 0 is denied; a name that was never requested counts as
        // not granted.
        String[] permissions = {"A", "B"};
        int[] results = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        assertTrue(PermissionUtil.checkRequestPermissionsResult(permissions, results, "B"));
        assertFalse(PermissionUtil.checkRequestPermissionsResult(permissions, results, "A"));
        assertFalse(PermissionUtil.checkRequestPermissionsResult(permissions, results, "C"));
        // Several names pass only if every one of them is granted, so A's denial fails the pair.
        assertFalse(PermissionUtil.checkRequestPermissionsResult(permissions, results, new String[]{"B", "A"}));
        // An empty list of names passes, since no name is denied.
        assertTrue(PermissionUtil.checkRequestPermissionsResult(permissions, results, new String[0]));
        // A null list of names, like null permissions on the next line, gives false instead of
        // throwing.
        assertFalse(PermissionUtil.checkRequestPermissionsResult(permissions, results, (String[]) null));
        assertFalse(PermissionUtil.checkRequestPermissionsResult(null, results, "B"));

        MainActivity activity = activity();
        Application app = RuntimeEnvironment.getApplication();
        // INTERNET is not held until the shadow application grants it.
        assertFalse(PermissionUtil.checkPermission(activity, new String[]{Manifest.permission.INTERNET}));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PermissionUtil.checkPermission(activity, new String[]{Manifest.permission.INTERNET}));
        // requestPermission for a permission already held makes no request at all.
        PermissionUtil.requestPermission(activity, Manifest.permission.INTERNET, 5);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Records each NetWorkState delivered to its onState, in the order they arrive.
     */
    public static class Listener {
        final List<NetWorkState> states = new ArrayList<>();

        public void onState(NetWorkState state) {
            states.add(state);
        }
    }

    /**
     * Unregisters itself from inside onState, which checks that changing the set of listeners
     * during delivery neither skips a listener nor calls one twice.
     */
    public static class OneShot {
        int calls;

        public void onState(NetWorkState state) {
            calls++;
            NetWorkManager.getInstance().unregister(this);
        }
    }

    @Test
    public void networkChangesReachRegisteredListenersUntilUnregistered() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Listener listener = new Listener();
        NetWorkManager.getInstance().register(listener);
        // An object without an onState method is registered too, and delivery to the real listener
        // still works.
        NetWorkManager.getInstance().register(new Object());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // Each registered callback gets onLost and then onAvailable with a null Network; the
            // first state is NETWORK_NO, and the second is NETWORK_MOBILE and connected.
            callback.onLost(null);
            callback.onAvailable(null);
        }
        assertEquals(NetworkType.NETWORK_NO, listener.states.get(0).networkType);
        assertEquals(NetworkType.NETWORK_MOBILE, listener.states.get(1).networkType);
        assertTrue(listener.states.get(1).isConnected);
        NetWorkManager.getInstance().unregister(listener);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        // After unregistering, the further onLost added nothing, so the listener still holds just
        // the two states.
        assertEquals(2, listener.states.size());

        // listeners that unregister inside their callback each hear the event once
        OneShot[] oneShots = {new OneShot(), new OneShot(), new OneShot()};
        // Three one-shot listeners, each of which removes itself during the same onLost delivery.
        for (OneShot oneShot : oneShots) {
            NetWorkManager.getInstance().register(oneShot);
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        for (OneShot oneShot : oneShots) {
            assertEquals(1, oneShot.calls);
        }
    }

    @Test
    public void screenHelpers() {
        MainActivity activity = activity();
        // The default Robolectric device reports no notch, so both insets are 0.
        assertEquals(0, activity.notchScreenTop());
        assertEquals(0, activity.notchScreenBottom());
        // qemu.hw.mainkeys 1 means the device has hardware keys and no navigation bar; 0 means it
        // shows one.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(MainActivity.checkDeviceHasNavigationBar(activity));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(MainActivity.checkDeviceHasNavigationBar(activity));
        // Once a navigation bar is reported, its height comes out as a positive size.
        assertTrue(MainActivity.getNavigationBarHeight(activity) > 0);
    }
}
