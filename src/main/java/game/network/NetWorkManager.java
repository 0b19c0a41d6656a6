/*
 * A singleton that watches connectivity and passes each change, as a NetWorkState, to registered
 * objects through reflection. init must run first, as MainApplication does in onCreate: it keeps
 * the application and registers a default-network callback on API 26 and up, a network callback on
 * API 21 to 25, or a CONNECTIVITY_CHANGE broadcast receiver below 21. register finds on the given
 * object a declared method taking exactly one NetWorkState and stores it under that object. Each
 * later event calls that method on every registered object until unregister removes it.
 */
package game.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import game.MainApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class NetWorkManager {
    public static final String TAG = "NetWorkMonitor >>> : ";

    /**
     * Set by init; register throws if this is still null.
     */
    private Application application;

    private static NetWorkManager ourInstance;

    /**
     * Keyed by the listener object itself, so registering the same object again replaces its entry
     * instead of adding a second one. The map holds the listener until unregister is called. It is
     * a concurrent map, as events arrive on the connectivity thread while the main thread registers
     * and unregisters, and a listener may unregister inside its callback.
     */
    Map<Object, NetWorkStateReceiverMethod> netWorkStateChangedMethodMap;

    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Creation happens under a lock on the class, so concurrent first calls share one instance.
     */
    public static NetWorkManager getInstance() {
        synchronized (NetWorkManager.class) {
            if (ourInstance == null) {
                ourInstance = new NetWorkManager();
            }
        }
        return ourInstance;
    }

    private NetWorkManager() {
        netWorkStateChangedMethodMap = new ConcurrentHashMap<>();
    }

    public void init(MainApplication mainApplication) {
        Objects.requireNonNull(mainApplication, "application can not be null");
        this.application = mainApplication;
        initMonitor();
    }


    private void initMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetWorkState netWorkState = NetworkUtil.getNetworkType(application);
                    postNetState(netWorkState);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // From API 26 on, a loss is sent as a new state set to NETWORK_NO without
                    // querying the system. Below API 26 the callback hears of every network, not
                    // only the default one, so the system is asked what is still connected.
                    NetWorkState netWorkState=new NetWorkState();
                    netWorkState.networkType = NetworkType.NETWORK_NO;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        netWorkState = NetworkUtil.getNetworkType(application);
                    }
                    postNetState(netWorkState);
                }
            };
            // From API 26 the callback follows only the default network; on API 21 to 25 it is
            // registered with a NetworkRequest built with no extra settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
            application.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Used only below API 21; each matching broadcast reads the current network type again from
     * the context.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
                NetWorkState netWorkState = NetworkUtil.getNetworkType(context);
                postNetState(netWorkState);
            }
        }
    };


    private void onDestroy() {
        //Android 5.0 以下注销网络变化广播
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            application.unregisterReceiver(receiver);
        }
    }

    /**
     * 功能描述  需要监听网络状态变化的注册进来
     *
     * @param context 必须先调用 init(MainApplication mainApplication) 方法
     */
    public void register(Object context) {
        Objects.requireNonNull(application, "application can not be null,please call the method init(Application application) to add the Application");
        if (context != null) {
            // An object with no matching method is not registered and gives no error.
            NetWorkStateReceiverMethod netWorkStateChangedMethod = findMethod(context);
            if (netWorkStateChangedMethod != null) {
                netWorkStateChangedMethodMap.put(context, netWorkStateChangedMethod);
            }
        }
    }

    /**
     * description  需要监听网络状态变化的注销掉
     */
    public void unregister(Object context) {
        if (context != null) {
            if (netWorkStateChangedMethodMap != null) {
                netWorkStateChangedMethodMap.remove(context);
            }
        }
    }

    private void postNetState(NetWorkState netWorkState) {
        // Listeners run on the thread that delivered the event, one after another, in the map's
        // iteration order.
        for (Object object : netWorkStateChangedMethodMap.keySet()) {
            NetWorkStateReceiverMethod netWorkStateChangedMethod = netWorkStateChangedMethodMap.get(object);
            invokeMethod(netWorkStateChangedMethod, netWorkState);
        }
    }

    private void invokeMethod(NetWorkStateReceiverMethod netWorkStateChangedMethod, NetWorkState netWorkState) {
        if (netWorkStateChangedMethod != null) {
            try {
                // An exception thrown inside a listener arrives wrapped in
                // InvocationTargetException and is only printed, so the remaining listeners still
                // run. findMethod makes the method accessible, so a private one is called too.
                netWorkStateChangedMethod.getMethod().invoke(netWorkStateChangedMethod.getObject(), netWorkState);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private NetWorkStateReceiverMethod findMethod(Object context) {
        if (context != null) {
            Class clazz = context.getClass();
            // getDeclaredMethods covers only the object's own class and not its superclasses. If
            // several methods match, whichever the reflection API lists first is used.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                // On API 26 and up, getParameterCount skips other methods early; the
                // parameter-type check below applies on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (method.getParameterCount() != 1) {
                        continue;
                    }
                }
                Class[] types = method.getParameterTypes();
                // Matches by class name, and the parameter must be exactly NetWorkState.
                if (types != null && types.length == 1 && types[0].getName().equals(NetWorkState.class.getName())) {
                    NetWorkStateReceiverMethod netWorkStateChangedMethod = new NetWorkStateReceiverMethod();
                    method.setAccessible(true);
                    netWorkStateChangedMethod.setMethod(method);
                    netWorkStateChangedMethod.setObject(context);
                    return netWorkStateChangedMethod;
                }
            }
        }
        return null;
    }
}
