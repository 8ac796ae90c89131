package com.belbera.ismart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.common.SwitchSound;

/**
 * Gesture lock: a 3x3 grid of dots. With "nonlock" = "0" (Settings switching the lock on), or with
 * no pattern stored yet, a pattern drawn twice alike is stored; otherwise the stored pattern must be
 * drawn. Either way the app then goes on to WiFiSmart.
 */
public class Lockactivity extends BaseCommonActivity implements View.OnTouchListener {
	// Kept beside the "lock" flag in the default preferences, as the dot numbers 0-8 in order.
	private static final String PATTERN = "lockpattern";

	private SharedPreferences preferences;
	private GridLayout grid;
	private TextView hint;
	private boolean setting;
	private String firstPattern;
	private final StringBuilder pattern = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setting = "0".equals(getIntent().getStringExtra("nonlock")) || preferences.getString(PATTERN, null) == null;
		hint = (TextView) findViewById(R.id.lock_hint);
		hint.setText(setting ? R.string.lock_draw_new : R.string.lock_draw);
		grid = (GridLayout) findViewById(R.id.lock_grid);
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < 9; i++) {
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			View dot = new View(this);
			dot.setBackgroundResource(R.drawable.bg_special_disease_circle);
			grid.addView(dot, params);
		}
		grid.setOnTouchListener(this);
	}

	/**
	 * Each dot the finger passes over joins the pattern once and turns blue; lifting the finger
	 * ends the pattern.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			patternDrawn(pattern.toString());
			return true;
		}
		Rect rect = new Rect();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View dot = grid.getChildAt(i);
			dot.getHitRect(rect);
			if (rect.contains((int) event.getX(), (int) event.getY()) && pattern.indexOf(String.valueOf(i)) < 0) {
				pattern.append(i);
				dot.setBackgroundResource(R.drawable.bg_special_circle);
			}
		}
		return true;
	}

	private void patternDrawn(String drawn) {
		pattern.setLength(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setBackgroundResource(R.drawable.bg_special_disease_circle);
		}
		if (drawn.length() == 0) {
			return;
		}
		if (!setting) {
			if (drawn.equals(preferences.getString(PATTERN, null))) {
				openApp();
			} else {
				hint.setText(R.string.lock_wrong);
			}
		} else if (firstPattern == null) {
			firstPattern = drawn;
			hint.setText(R.string.lock_draw_again);
		} else if (firstPattern.equals(drawn)) {
			preferences.edit().putString(PATTERN, drawn).commit();
			openApp();
		} else {
			firstPattern = null;
			hint.setText(R.string.lock_mismatch);
		}
	}

	/**
	 * Settings finished itself before opening this screen, so leaving the set-up without a pattern
	 * switches the lock off again and returns to the app.
	 */
	@Override
	public void onBackPressed() {
		if (setting) {
			SwitchSound.setlock(this, false);
			openApp();
		} else {
			super.onBackPressed();
		}
	}

	private void openApp() {
		startActivity(new Intent(this, WiFiSmart.class));
		finish();
	}
}
