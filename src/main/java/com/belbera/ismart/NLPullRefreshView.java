/*
 * Lays out the header as child 0, above the content the layout file adds, which becomes child 1.
 * onInterceptTouchEvent records where a touch went down and takes over the gesture only once the
 * finger has moved down past the touch slop while the content cannot scroll further up. From then
 * on onTouchEvent measures the pull against a sixth of the view's height. The refreshing flag is
 * set on a release past that mark and cleared only by finishRefresh(), and while it is set no new
 * pull is taken over.
 */
package com.belbera.ismart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh holder of a device grid: pulling the grid down from its top shows a header, and
 * releasing it far enough calls the listener until finishRefresh() hides the header again.
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private final TextView header;
	private final int touchSlop;
	private RefreshListener refreshListener;
	private float downY;
	private boolean refreshing;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Smallest downward move, in pixels, that counts as a pull rather than a tap or jitter.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("Pull to refresh");
		header.setVisibility(GONE);
		// Added here, before the children from the layout file, so the header always sits at index
		// 0 and the grid at index 1.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void finishRefresh() {
		// The listener has to call this when its work ends; until then refreshing stays true and
		// onInterceptTouchEvent never steals another pull.
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// DOWN is never intercepted, so the grid still gets taps; the position is kept for
			// measuring the later pull.
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			// With no content child, any downward pull past the slop starts a refresh gesture.
			View content = getChildCount() > 1 ? getChildAt(1) : null;
			// Example: with a slop of 8 px, a move 20 px below downY is taken over only while the
			// grid is scrolled to its top.
			return ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Measured from downY, which onInterceptTouchEvent stored on the DOWN that began this
		// gesture.
		float pulled = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(pulled > touchSlop ? VISIBLE : GONE);
			// Example: on a view 1200 px high the text switches at more than 200 px of pull.
			header.setText(pulled > getHeight() / 6 ? "Release to refresh" : "Pull to refresh");
			return true;
		case MotionEvent.ACTION_UP:
			// A release past the mark with no listener set is treated like a short pull and just
			// hides the header.
			if (pulled > getHeight() / 6 && refreshListener != null) {
				refreshing = true;
				header.setText("Refreshing…");
				refreshListener.onRefresh(this);
			} else {
				header.setVisibility(GONE);
			}
			return true;
		default:
			// Other actions, such as a cancel, keep the header only while a refresh is still
			// running.
			header.setVisibility(refreshing ? VISIBLE : GONE);
			return true;
		}
	}
}
