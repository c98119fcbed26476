/*
 * Draws the graph on each onDraw from the current values list. Each value is clamped, placed at an
 * even x step between the side margins, and turned into a y that grows downward. Each point is
 * joined to the one before it. The points array is reused while the count stays the same.
 */
package brivador.blackmusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Line graph of the equalizer bands: one point per value, joined left to right. Values run from 0
 * (lowest level, -1500 mB) to MAX_VALUE (highest level, +1500 mB), as EqualizerController scales them.
 */
public class LineGraphicView extends View {

	public static final double MAX_VALUE = 30;

	public int marginX;
	public int marginY;
	public Point[] points;
	public List<Double> values;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphicView(Context context) {
		this(context, null);
	}

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#0dd2d5"));
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (values == null || values.isEmpty()) {
			return;
		}
		// Reallocated only when the number of values changes.
		if (points == null || points.length != values.size()) {
			points = new Point[values.size()];
		}
		int width = getWidth() - 2 * marginX;
		int height = getHeight() - 2 * marginY;
		for (int i = 0; i < values.size(); i++) {
			double value = Math.max(0, Math.min(MAX_VALUE, values.get(i)));
			// Even spacing: a 600 px width with 10 values puts i = 9 at 600 * 9 / 9 = 600. A
			// single value is centred.
			int x = marginX + (values.size() == 1 ? width / 2 : width * i / (values.size() - 1));
			// Inverted because canvas y grows downward: with a 400 px height, 15 gives 200 (the
			// middle), 30 gives 0 (top) and 0 gives 400.
			int y = marginY + (int) (height * (1 - value / MAX_VALUE));
			points[i] = new Point(x, y);
			canvas.drawCircle(x, y, 6, paint);
			if (i > 0) {
				// Needs the previous point, which this same pass has just stored.
				canvas.drawLine(points[i - 1].x, points[i - 1].y, x, y, paint);
			}
		}
	}
}
