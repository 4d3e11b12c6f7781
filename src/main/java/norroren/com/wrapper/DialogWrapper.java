/*
 * A FrameLayout that watches touches inside a dialog without consuming them. Each event goes to
 * gesture and pinch detectors, and TouchHelper gets its view-local position. A press and release
 * within 5 pixels starts a TouchTracker task with the raw screen position, with no scroll
 * adjustment and no filter for repeated events. Each constructor enables an orientation listener,
 * which is disabled on detach and enabled again on attach.
 */
package norroren.com.wrapper;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import norroren.com.async_task.TouchTracker;
import norroren.com.callback.SDKGestureListener;
import norroren.com.callback.SDKOrientationListener;
import norroren.com.callback.SDKPinchListener;
import norroren.com.helper.TouchHelper;

@SuppressWarnings("unused")
public class DialogWrapper extends FrameLayout {

	private GestureDetectorCompat gestureDetectorCompat;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Created and enabled in each constructor, so it is never null when the attach and detach
	 * callbacks use it.
	 */
	private SDKOrientationListener orientationListener;
	public Context context;
	/**
	 * View-local position of the last ACTION_DOWN, compared with the ACTION_UP position.
	 */
	public float startX;
	public float startY;

	/**
	 * The three constructors repeat the same setup, so a change to one must be made in all of
	 * them.
	 */
	public DialogWrapper(@NonNull Context context) {

		super(context);
		this.context = context;
		gestureDetectorCompat = new GestureDetectorCompat(context, new SDKGestureListener(context));
		scaleGestureDetector = new ScaleGestureDetector(context, new SDKPinchListener(context));

		orientationListener = new SDKOrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();
	}

	public DialogWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		gestureDetectorCompat = new GestureDetectorCompat(context, new SDKGestureListener(context));
		scaleGestureDetector = new ScaleGestureDetector(context, new SDKPinchListener(context));

		orientationListener = new SDKOrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();
	}

	public DialogWrapper(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		this.context = context;
		gestureDetectorCompat = new GestureDetectorCompat(context, new SDKGestureListener(context));
		scaleGestureDetector = new ScaleGestureDetector(context, new SDKPinchListener(context));

		orientationListener = new SDKOrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Taken before the detectors run, so the tracked time is the moment of interception.
		long eventTrackTime = System.currentTimeMillis();

		gestureDetectorCompat.onTouchEvent(ev);
		scaleGestureDetector.onTouchEvent(ev);
		TouchHelper touchHelper = TouchHelper.getInstance();
		// View-local coordinates, unlike ActivityWrapper, which stores raw screen coordinates in
		// the same singleton.
		touchHelper.setX(ev.getX());
		touchHelper.setY(ev.getY());

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isAClick(startX, ev.getX(), startY, ev.getY())) {
			TouchTracker touchTracker = new TouchTracker(context, this, eventTrackTime);
			// Raw coordinates are sent unadjusted.
			touchTracker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ev.getRawX(), ev.getRawY());
		}
		// Returns FrameLayout's own decision, so children still receive every event.
		return super.onInterceptTouchEvent(ev);
	}


	/**
	 * Same rule as ActivityWrapper: both axes may move at most 5 pixels, inclusive.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {

		final int CLICK_ACTION_THRESHOLD = 5;
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);
		return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * Re-enables the listener when a dialog is shown again, since a dismissal disables it.
	 */
	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		orientationListener.enable();
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Paired with the enable in onAttachedToWindow, so a detached dialog stops listening.
		orientationListener.disable();
	}
}
