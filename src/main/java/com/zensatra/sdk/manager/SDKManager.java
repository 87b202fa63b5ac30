/*
 * Keeps a process-wide SDKManager holding the most recent Context and a registry of IManager
 * instances keyed by name, so that destroy() can tear them all down in one call.
 */
package com.zensatra.sdk.manager;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.util.concurrent.ConcurrentHashMap;

public class SDKManager {
	private static SDKManager mInstance = null;

	private static Context mContext;

	private ConcurrentHashMap<String, IManager> mManagers;

	private final static String TAG = "SDKManager";

	public SDKManager(Context context) {
		mContext = context;
		mManagers = new ConcurrentHashMap<String, IManager>();
	}

	/**
	 * Returns the existing instance, but switches the shared Context to the caller's whenever it
	 * differs.
	 */
	public static synchronized SDKManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SDKManager(context);
		} else if (mContext != context) {
			mContext = context;
		}
		return mInstance;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void destroy() {
		destroyManages();

		mInstance = null;
	}

	/**
	 * Calls destroy on an array snapshot of the registered managers, then clears and drops the
	 * map. After that, addManage on this object ignores new managers.
	 */
	private void destroyManages() {
		if (mManagers != null) {
			int size = mManagers.size();
			IManager[] managers = new IManager[size];

			mManagers.values().toArray(managers);
			for (int i = 0; i < size; i++) {
				if (managers[i] != null) {
					JLog.d(TAG, managers[i].toString() + " destroy");

					managers[i].destroy();
				}
			}

			mManagers.clear();
			mManagers = null;
		}
	}

	public void addManage(String key, IManager manager) {
		if ((mManagers != null) && (key != null) && (manager != null)) {
			mManagers.put(key, manager);
		}
	}
}
