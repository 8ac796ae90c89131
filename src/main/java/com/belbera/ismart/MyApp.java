/*
 * Application that keeps a static reference to itself and a list of activities that callers
 * register, so that all of them can be finished together. On a configuration change it checks the
 * stored orientation and then reapplies the language saved in settings. When the system language
 * differs from the saved one, it restarts into WiFiSmart.
 */
package com.belbera.ismart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.SharePreferenceUtils;
import com.belbera.ismart.common.SwitchSound;
import com.telbevan.telbevan.common.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyApp extends BaseApplication {
	private static final String orientation = "orientation";
	private static MyApp instance = null;
	/**
	 * finishActivity finishes each entry but does not remove it; entries leave only through
	 * removeActivity, which drops one occurrence per call.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	private boolean isChanged = false;

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public void removeActivity(Activity activity) {
		if (activities.contains(activity))
			activities.remove(activity);
	}

	/**
	 * Returns the instance set in onCreate; if that has not run yet, it creates a new object.
	 */
	public static MyApp getInstance() {
		if (instance == null) {
			instance = new MyApp();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Lg.d("Application",
				"------------onConfigurationChanged-----0------->");
		// 判断屏幕方向，是否是横竖屏切换
		if (SharePreferenceUtils.getIntValue(this, orientation, 1000) == 1000) {
			SharePreferenceUtils.putInt(this,
					orientation,
					newConfig.orientation);
		} else if (SharePreferenceUtils.getIntValue(this,
				orientation,
				1000) != newConfig.orientation) {
			SharePreferenceUtils.putInt(this, orientation,
					newConfig.orientation);
			return;
		}

		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			Lg.e("Application", "-------activity-------size-------->"
					+ activities.size());
			if (activities.size() == 0)
				return;
			// Any system language other than zh counts as en; for example, fr with en saved causes
			// no restart, while fr with zh saved does.
			String str = Locale.getDefault().getLanguage();
			String str_lan = SwitchSound.getLanguagePrefs(this, "");
			if (!TextUtils.equals("zh", str)) {
				str = "en";
			}
			// The system's language replaced the one chosen in Settings: restart into the chosen one.
			isChanged = !TextUtils.equals(str_lan, str);
			Log.e("Application", isChanged + "");

			Lg.d("Application",
					"------------onConfigurationChanged-----0------->");

			Lg.d("Application", "------------str-----0------->" + str);
			Lg.d("Application", str_lan + "");
			Lg.d("Application",
					"------------onConfigurationChanged-----1------->");
			if (TextUtils.equals(str_lan, "zh")) {
				SwitchSound.switchLanguage(this, "zh", true);
			} else {
				SwitchSound.switchLanguage(this, "en", true);
			}
			if (isChanged) {
				isChanged = false;
				refresh(this);
				finishActivity();
			}
			Log.e("Application", isChanged + "");
		}
	}

	private void refresh(Context context) {
		Intent intent = new Intent(context, WiFiSmart.class);
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, because
		// there is no calling activity task to join.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
