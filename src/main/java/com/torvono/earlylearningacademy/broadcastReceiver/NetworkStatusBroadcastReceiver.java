package com.torvono.earlylearningacademy.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers whether the device is connected each time connectivity changes.
 * <p/>
 * A receiver declared in the manifest gets no connectivity broadcasts from Android 7 on, so this
 * one registers itself on the application context when the first observer is added, and stays
 * registered for the life of the process.
 */
public class NetworkStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStatusBroadcastReceiver.class.getName();

    public interface NetworkStatusObserver {
        void notifyConnectionChange(boolean isConnected);
    }

    /**
     * Observers may remove themselves while being notified.
     */
    private static final List<NetworkStatusObserver> observers = new CopyOnWriteArrayList<>();

    private static NetworkStatusBroadcastReceiver receiver;

    public static void addObserver(NetworkStatusObserver observer) {
        if (receiver == null) {
            receiver = new NetworkStatusBroadcastReceiver();
            CalleRelApplication.getInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(NetworkStatusObserver observer) {
        observers.remove(observer);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) CalleRelApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast replayed on registration is the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        boolean isConnected = isNetworkConnected();
        Logger.d(TAG, "onReceive() isConnected = " + isConnected);
        for (NetworkStatusObserver observer : observers) {
            observer.notifyConnectionChange(isConnected);
        }
    }
}
