package com.nortezo.infra.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.nortezo.infra.protocol.IProtocolListener;
import com.nortezo.infra.protocol.IProtocolListenerable;
import com.nortezo.infra.protocol.dataobjects.DataObject;
import com.nortezo.infra.utils.MyLog;

public abstract class AppGenManager implements IAppSettings {

	public static Activity currentActivity;
	/**
	 * Marks no mode: setActivity ignores intents that carry it or lack the extra.
	 */
	public static final int APP_MODE_NONE = 0x80000000;  // Integer.MIN_VALUE

	public static final String KEY_APP_MODE = "app_mode";
	public static final String KEY_LOST_DATA_OBJECT = "data";

	public static final int APP_MODE_MENU = 0x00000000;
	public static final int APP_MODE_GAME = 0x00000001;

	
	private int mWidth = -1;
	private int mHeight = -1;

	private PowerManager.WakeLock wl;

	private int currentMode = APP_MODE_NONE;

	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int appMode) {
		this.currentMode = appMode;
	}


	public void acquirePowerManager(Context c) {
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; the dim lock then keeps it on
		// but dimmed.
		wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
	}

	public void releaseWakeLock() {
		// release() throws if the lock is no longer held; swallowing it makes a repeat call
		// harmless.
		try {
			if (wl != null) {
				wl.release();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets and launch the specified activity
	 * @param currentActiviy
	 * the starter activity
	 * @param i
	 * the activity to start
	 * @param _listener
	 * the current activity protocol listener to remove
	 * @param _listenerable
	 * the current activity protocol listenerable
	 * @param _forwardData
	 * the forward data object to attach to the _listenerable pending action queue
	 * @param shouldFinish
	 * tigger the current activity finish
	 */
	public void setActivity(final Activity currentActiviy, Intent i, final IProtocolListener _listener, final IProtocolListenerable _listenerable, final DataObject _forwardData, boolean shouldFinish) {
		if (_listener != null && _listenerable != null) {
			_listenerable.unSubscribeListener(_listener);
		}

		// When _forwardData is given, _listenerable must not be null.
		if (_forwardData != null) {
			_listenerable.addForwardDataObject(_forwardData);
		}

		// The mode changes only when the intent carries one.
		int mode = i.getIntExtra(KEY_APP_MODE, APP_MODE_NONE);
		if (mode != currentMode && mode != APP_MODE_NONE) {
			setCurrentMode(mode);
		}
		currentActiviy.startActivity(i);
		if (shouldFinish)
			currentActiviy.finish();

	}

	

	public void onDispose() {
		onDispose(true);
	}

	
	/**
	 * dispose memory
	 * @param fullDispose
	 *            true if to force process kill
	 */
	public void onDispose(boolean fullDispose) {
		
		MyLog.printLog("AppGenManager", "onDispose!!!!!");
		
		// Only clears the reference; a held lock stays held unless releaseWakeLock ran first.
		wl = null;

		System.gc();

		if (fullDispose) {
			int pid = android.os.Process.myPid();
			// Kills this process, so nothing after this call runs.
			android.os.Process.killProcess(pid);
		}

	}

}
