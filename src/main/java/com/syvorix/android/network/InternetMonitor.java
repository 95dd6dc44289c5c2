/*
 * Keeps an observable connected flag in step with whether the device's active network is
 * connected. The constructor records the object as the instance that getInstance returns. onCreate
 * seeds the flag from ConnectivityManager and registers a receiver for connectivity broadcasts,
 * which re-queries the network and updates the flag. onTerminate unregisters that receiver, so it
 * must come after onCreate.
 */
package com.syvorix.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.syvorix.android.application.ApplicationInterface;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.debug.DebugLog;
import com.syvorix.observable.SimpleValue;

public class InternetMonitor extends ApplicationInterface {
	@Nullable
	private static InternetMonitor instance = null;

	/**
	 * Throws ApplicationNotFoundException until an InternetMonitor has been constructed;
	 * isInitialized lets callers check first.
	 */
	public static InternetMonitor getInstance() {
		final InternetMonitor instance = InternetMonitor.instance;
		if (instance == null)
			throw new BaseApplication.ApplicationNotFoundException(InternetMonitor.class);
		return instance;
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Stays false until onCreate sets the real state.
	 */
	public SimpleValue<Boolean> connected = new SimpleValue<>(false);
	private BroadcastReceiver receiver;

	protected InternetMonitor() {
		super(BaseApplication.getInstance());
		instance = this;
	}

	/**
	 * Returns false when the connectivity service is unavailable or there is no active network.
	 */
	public final boolean isInternetAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		connected.setValue(isInternetAvailable());
		receiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// The broadcast's extras are ignored; the state is always read again from
				// ConnectivityManager.
				boolean connected = isInternetAvailable();
				DebugLog.debug("InternetListener", "Internet is now " + (connected ? "UP" : "DOWN") + "!");
				InternetMonitor.this.connected.setValue(connected);
			}
		};
		application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
		application.unregisterReceiver(receiver);
	}
}
