package com.soltetix.w22androidapp.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that "quit" can finish them all. Held weakly: the screens
 * never take themselves off the list.
 */
public class AppManager {

	private static AppManager instance;

	private final List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every activity still open; the process itself keeps running. */
	public synchronized void AppExit(Context context) {
		for (WeakReference<Activity> ref : activityStack) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
