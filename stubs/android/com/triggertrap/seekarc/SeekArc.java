// Stand-in for the SeekArc library (com.triggertrap:seekarc), which no registry serves; not the
// real library. A small arc seek bar: a 270 degree arc open at the bottom, progress 0..max along it.
// A touch sets the progress from its angle and tells the listener.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

	public static final float START_ANGLE = 135;
	public static final float SWEEP_ANGLE = 270;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private int max = 100;
	private int progress;
	private OnSeekArcChangeListener listener;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public SeekArc(Context context) {
		this(context, null);
	}

	/**
	 * Only View reads the XML attributes here; the real SeekArc also reads its own attributes,
	 * such as max, progress and the arc angles, so those set in a layout have no effect in this
	 * stub.
	 */
	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setColor(Color.GRAY);
		progressPaint.setColor(Color.CYAN);
		for (Paint paint : new Paint[]{arcPaint, progressPaint}) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(8);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	private void updateProgress(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(max, value));
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	/**
	 * Only the two arcs are drawn here, with no thumb, unlike the real SeekArc, which also draws a
	 * thumb drawable at the end of the progress.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float inset = progressPaint.getStrokeWidth();
		arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				updateOnTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				updateOnTouch(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	// The angle is measured clockwise from the arc's start; touches in the gap at the bottom are
	// ignored.
	private void updateOnTouch(MotionEvent event) {
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (fromStart <= SWEEP_ANGLE) {
			updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
		}
	}
}
