/*
 * Keeps one shared instance that tracks live activities on a stack, so exitApp can finish every
 * tracked screen from anywhere, newest first. Callers must add and remove each activity
 * themselves. recordClick only logs the clicked view's id and its screen's class name.
 */
package cn.fenviren;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.fenviren.util.LogUtils;

import java.util.Stack;

/**
 * Keeps the stack of open activities, so that the app can be closed from anywhere.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public Context getContext() {
		return YndstvApp.getInstance();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void recordClick(View view) {
		LogUtils.info("AppManager", "click " + view.getId() + " in " + view.getContext().getClass().getSimpleName());
	}

	public void exitApp(Context context) {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
