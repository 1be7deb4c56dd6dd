/*
 * Tracks whether the device network and four socket channels (SKY, SPEED, COSMOS, SKY_IM) are up,
 * keeps the result in one shared NetState, and passes each change on to registered
 * SkyStatusListeners. Status comes in three ways: the NetworkUtils callback that setEnabled(true)
 * registers, intents passed to sendBroadcast with STATUS, NET_TYPE and RET_MSG extras, and direct
 * updateState calls. Each path first writes NetState through updateSocketStatus and then calls
 * listeners, walking a copy of the list. Listener registration, removal and broadcast handling are
 * posted to the UI thread.
 */
package app.net;

import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.log.log1.Logger;
import com.selmetix.sky.SkyProcessor;

import app.login.SkyLogTrace;
import app.net.state.NetState;
import app.sky.listener.SkyStatusListener;
import app.startup.StartupScheduler;
import app.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class NetworkManager {

    /**
     * Changed only through the UI-thread posts in registerListener and unregisterListener; each
     * notify loop walks a copy, so a listener that unregisters during a callback does not disturb
     * the loop.
     */
    public final ArrayList<SkyStatusListener> listeners = new ArrayList<>();
    public final NetState status = new NetState();
    public boolean enabled;

    /**
     * The holder's INSTANCE is created when InstanceHolder is first touched, so the shared
     * instance appears on the first call here, even though the public constructor still allows
     * other instances.
     */
    public static NetworkManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public NetworkManager() {
    }

    public static class InstanceHolder {
        public static final NetworkManager INSTANCE = new NetworkManager();

        public static NetworkManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Null means no connection is remembered, so the next onConnected always counts as a change.
     */
    public NetworkUtils.NetworkType networkType = null; //当前网络类型
    public NetworkUtils.OnNetworkStatusChangedListener networkCallback = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType d) {
            status.lastNetStatus = 0;
            updateState("NETWORK", 0);
            if (d != networkType) {
                boolean first = networkType != null;
                NetworkUtils.NetworkType old = networkType;
                networkType = d;
                SkyLogTrace.logDirect("网络恢复或变更，尝试重新登录(" + (old != null ? old.name() : "无") + " => " + (d != null ? d.name() : "无") + ")");

                SkyProcessor.getInstance().getHeartbeat().onForeground(first);
            }
        }

        @Override
        public void onDisconnected() {
            networkType = null;
            status.lastNetStatus = -1;
            updateState("NETWORK", -1);
            SkyLogTrace.logDirect("网络中断关闭Sky");
            SkyProcessor.getInstance().getHeartbeat().onBackground();
        }
    };
    /**
     * Posted again by updateState after 2000 ms while the network stays connected but unreachable.
     */
    public final Runnable checkTask = () -> checkNetwork();

    // Stores the new state for the socket type and returns the work-state code passed to listeners
    public final int updateSocketStatus(String socketType, int state) {
        // 10 is the code for NETWORK and for unknown types, which store nothing except through the
        // check below. Example: "SPEED" with state 1 stores speedStatus=1, sets lastNetStatus=0
        // and returns 3.
        int notifyWorkState = 10;
        switch (socketType) {
            case "SKY":
                notifyWorkState = 8;
                status.skyStatus = state;
                break;
            case "SPEED":
                notifyWorkState = 3;
                status.speedStatus = state;
                break;
            case "COSMOS":
                notifyWorkState = 4;
                status.cosmosStatus = state;
                break;
            case "SKY_IM":
                notifyWorkState = 7;
                status.skyImStatus = state;
                break;
            case "NETWORK":
                status.lastNetStatus = state;
                if (state == -1) {
                    status.speedStatus = -1;
                    status.cosmosStatus = -1;
                    status.skyStatus = -1;
                    status.skyImStatus = -1;
                }
                break;
        }
        // A 0 or 1 from any channel also marks the device network as up.
        if (state == 0 || state == 1) {
            status.lastNetStatus = 0;
        }

        return notifyWorkState;
    }

    /**
     * Duplicates are ignored, so a listener registered twice still gets one callback per event.
     */
    private void addListener(SkyStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void removeListener(SkyStatusListener listener) {
        listeners.remove(listener);
    }

    public NetState getStatus() {
        return status;
    }

    public void registerListener(SkyStatusListener listener) {
        ThreadUtils.runOnUiThread(() -> addListener(listener));
    }

    public void unregisterNetworkCallback() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkCallback);
    }

    /**
     * Runs on the UI thread; any exception thrown while dispatching is caught and its stack logged
     * under "net_connect".
     */
    public void sendBroadcast(Intent intent) {
        ThreadUtils.runOnUiThread(() -> handleIntent(intent));
    }

    private void handleIntent(Intent intent) {
        try {
            dispatchIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logInfo("net_connect", Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * A missing STATUS extra becomes -100. A missing NET_TYPE drops the intent before any state
     * changes, but a null intent or unknown type still reaches the log only if NET_TYPE is
     * present.
     */
    public final void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int state = intent.getIntExtra("STATUS", -100);
        String msg = intent.getStringExtra("RET_MSG");
        String socketType = intent.getStringExtra("NET_TYPE");
        if (socketType == null) {
            return;
        }
        updateSocketStatus(socketType, state);
        final String netTypeInfo = socketType + "\n  网络状态变更: " + NetState.statusText(state) + "\n  当前网络: " + status;
        Logger.getInstance().logInfo("net_connect", netTypeInfo);
        // Snapshot taken after the state update, so every callback sees the new NetState and list
        // changes during dispatch do not affect this event.
        ArrayList<SkyStatusListener> listeners = new ArrayList<SkyStatusListener>(this.listeners);

        switch (socketType) {
            // On a first login each listener may intercept: the first one that returns true ends
            // the whole dispatch, with no startup level and no further callbacks, though NetState
            // already holds the new state. A listener that throws is logged and skipped.
            case "SKY": {
                boolean firstLogin = intent.getBooleanExtra("FIRST_LOGIN", false);
                boolean autoLogin = intent.getBooleanExtra("AUTO_LOGIN", false);
                if (firstLogin) {
                    for (SkyStatusListener l : listeners) {
                        try {
                            if (l.onInterruptFirstLoginCall(autoLogin, state)) {
                                Logger.getInstance().logInfo("sky_connect", "登录回调被拦截");
                                return;
                            }
                        } catch (Exception e) {
                            Logger.getInstance().logStackTrace(e);
                        }
                    }
                }
                // Startup level 2 runs only for a first login that succeeded (state 0), before any
                // listener hears of it.
                if (firstLogin && state == 0) {
                    StartupScheduler.INSTANCE.executeLevel(2);
                }
                // Each listener gets the login or status call, then onNetWorKStatusChange with 8,
                // the same code updateSocketStatus returns for SKY; if the first call throws, the
                // second is skipped for that listener.
                for (SkyStatusListener l : listeners) {
                    try {
                        if (firstLogin) {
                            l.onSkyLoginResp(state);
                        } else {
                            l.onSkyStatusChange(state, msg);
                        }
                        l.onNetWorKStatusChange(status, 8, state);
                    } catch (Exception e) {
                        Logger.getInstance().logStackTrace(e);
                    }
                }
            }
            break;

            case "SPEED":
                for (SkyStatusListener l : listeners) {
                    try {
                        // SPEED, COSMOS and SKY_IM send the generic change first and the channel
                        // call second.
                        l.onNetWorKStatusChange(status, 3, state);
                        l.onSpeedStatusChange(state, msg);
                    } catch (Exception e) {
                        Logger.getInstance().logStackTrace(e);
                    }
                }
                break;
            case "COSMOS":
                for (SkyStatusListener l : listeners) {
                    try {
                        l.onNetWorKStatusChange(status, 4, state);
                        l.onCosmosStatusChange(state, msg);
                    } catch (Exception e) {
                        Logger.getInstance().logStackTrace(e);
                    }
                }
                break;
            case "SKY_IM":
                for (SkyStatusListener l : listeners) {
                    try {
                        l.onNetWorKStatusChange(status, 7, state);
                        l.onImSkyStatusChange(state, msg);
                    } catch (Exception e) {
                        Logger.getInstance().logStackTrace(e);
                    }
                }
                break;

            // NETWORK and unknown types only update state and log; no listener is called from
            // here.
            default:
                break;
        }
    }

    /**
     * Three outcomes: connected but unreachable gives -1002, which schedules a recheck; reachable
     * gives 0 plus a restore notice; not connected gives -1, which resets every socket status.
     */
    private void checkNetwork() {
        if (NetworkUtils.isConnected()) {
            if (!NetworkUtils.isAvailable()) {
                updateState("NETWORK", -1002);
            } else {
                updateState("NETWORK", 0);
                ThreadUtils.runOnUiThread(() -> notifyNetworkRestored());
            }
        } else {
            updateState("NETWORK", -1);
        }
    }

    private void notifyNetworkRestored() {
        // Tells every channel callback state 1 with a restore message, but writes none of the
        // per-socket fields in NetState.
        for (SkyStatusListener l : new ArrayList<>(listeners)) {
            try {
                l.onSkyStatusChange(1, "网络恢复");
                l.onSpeedStatusChange(1, "网络恢复");
                l.onCosmosStatusChange(1, "网络恢复");
                l.onImSkyStatusChange(1, "网络恢复");
            } catch (Exception e) {
                Logger.getInstance().logStackTrace(e);
            }
        }
    }

    public void onServerBlockChanged(SkyServerBlock old, SkyServerBlock blockBean) {
        ThreadUtils.runOnUiThread(() -> notifySiteChanged(old, blockBean));
    }

    public void unregisterListener(SkyStatusListener listener) {
        ThreadUtils.runOnUiThread(() -> removeListener(listener));
    }

    private void notifySiteChanged(SkyServerBlock old, SkyServerBlock blockBean) {
        for (SkyStatusListener l : new ArrayList<>(listeners)) {
            l.onSkySiteChanged(old, blockBean);
        }
    }

    /**
     * The work code is computed before posting, so the UI-thread notification uses the value for
     * this call even if more updates follow.
     */
    public void updateState(String netType, int state) {
        Logger.getInstance().logInfo("net_connect", "socketType = " + netType + ",  state = " + NetState.statusText(state));
        int workState = updateSocketStatus(netType, state);
        // connected but not reachable: check again later
        if ("NETWORK".equals(netType) && state == -1002) {
            // checkNetwork calls updateState again, so the check repeats every 2 s for as long as
            // it keeps finding -1002.
            ThreadHelper.postToLoop(checkTask, 2000L);
        }
        ThreadUtils.runOnUiThread(() -> notifyNetworkStatus(workState, state));
    }

    private void notifyNetworkStatus(int workStatus, int state) {
        for (SkyStatusListener l : new ArrayList<>(listeners)) {
            try {
                l.onNetWorKStatusChange(status, workStatus, state);
            } catch (Exception e) {
                Logger.getInstance().logStackTrace(e);
            }
        }
    }

    public void notifyStatus(int state) {
        // Writes only skyStatus: no listener is called and lastNetStatus is left as is, unlike
        // updateSocketStatus("SKY", ...).
        status.skyStatus = state;
    }

    // the environment is not ready: forget the network type, so the next connect callback counts as a change
    public void onEnvNotReady() {
        networkType = null;
    }

    /**
     * Seeds lastNetStatus from the current connection before registering, so getStatus has a value
     * before the first callback; passing false only unregisters and leaves the stored status as it
     * was.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            if (!NetworkUtils.isConnected()) {
                status.lastNetStatus = -1;
            } else {
                status.lastNetStatus = 0;
            }
            NetworkUtils.registerNetworkStatusChangedListener(networkCallback);
            return;
        }
        unregisterNetworkCallback();
    }
}
