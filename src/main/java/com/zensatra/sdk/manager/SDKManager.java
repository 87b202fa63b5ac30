package com.zensatra.sdk.manager;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.util.concurrent.ConcurrentHashMap;

public class SDKManager {
	private static SDKManager mInstance = null;

	private static Context mContext;

	private ConcurrentHashMap<String, IManager> mManageList;

	private final static String TAG = "SDKManager";

	public SDKManager(Context context) {
		mContext = context;
		mManageList = new ConcurrentHashMap<String, IManager>();
	}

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

	private void destroyManages() {
		if (mManageList != null) {
			int size = mManageList.size();
			IManager[] sdkManages = new IManager[size];

			mManageList.values().toArray(sdkManages);
			for (int i = 0; i < size; i++) {
				if (sdkManages[i] != null) {
					JLog.d(TAG, sdkManages[i].toString() + " destroy");

					sdkManages[i].destroy();
				}
			}

			mManageList.clear();
			mManageList = null;
		}
	}

	public void addManage(String key, IManager manager) {
		if ((mManageList != null) && (key != null) && (manager != null)) {
			mManageList.put(key, manager);
		}
	}
}
