package com.belbera.ismart.device_socket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belbera.ismart.R;

/**
 * 倒计时: shows the time left of a socket's delay ("On in 00:09:59") and ticks each second until
 * the end time, then tells the listener.
 */
public class CustomDigitalClock extends TextView {
	private long endTime;
	private boolean isOn;
	private boolean isFiveMinutesTold;
	private ClockListener mClockListener;
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param endTime when the delay ends, in ms since the epoch; 0 stops the countdown
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		isFiveMinutesTold = false;
		removeCallbacks(mTicker);
		onTick();
	}

	public long getEndTime() {
		return endTime;
	}

	/** seconds left, rounded up */
	public long getDistanceTime() {
		return endTime > 0 ? Math.max(0, (endTime - System.currentTimeMillis() + 999) / 1000) : 0;
	}

	/** true: the delay switches the socket on, false: off */
	public void setSwitch(boolean isOn) {
		this.isOn = isOn;
	}

	public void setClockListener(ClockListener l) {
		mClockListener = l;
	}

	private void onTick() {
		long left = getDistanceTime();
		if (endTime > 0 && left == 0) {
			endTime = 0;
			if (mClockListener != null) {
				mClockListener.timeEnd();
			}
		}
		if (endTime <= 0) {
			setText("");
			return;
		}
		if (left <= 5 * 60 && !isFiveMinutesTold) {
			isFiveMinutesTold = true;
			if (mClockListener != null) {
				mClockListener.remainFiveMinutes();
			}
		}
		setText(getContext().getString(isOn ? R.string.countdown_on : R.string.countdown_off,
				left / 3600, left / 60 % 60, left % 60));
		postDelayed(mTicker, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mTicker);
	}
}
