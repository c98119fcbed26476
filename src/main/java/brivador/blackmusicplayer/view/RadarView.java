/*
 * Draws a radar display: a filled disc with concentric rings, cross-hair and diagonal lines, a
 * scan image and a growing set of randomly placed points. Every size is derived once, in the first
 * onMeasure, from the measured width. While searching is true, each onDraw rotates the scan image
 * 3 more degrees and calls invalidate(), so it keeps redrawing until setSearching(false). While
 * pointCount exceeds the stored points, each frame adds one random point, and the newest three are
 * drawn with the highlighted bitmap.
 */
package brivador.blackmusicplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import brivador.musicplayer.blackmusicplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义雷达控件
 */

@SuppressLint("DrawAllocation")
public class RadarView extends View {
    /**
     * When true, onDraw rotates the scan image and schedules the next frame.
     */
    public boolean searching = false;
    /**
     * Rotation in degrees, raised by 3 per searching frame and kept when searching stops.
     */
    public int scanAngle = 0;
    public Paint paint;
    public Context context;
    public Bitmap scanBitmap;
    public Bitmap pointBitmap,lightPointBitmap;
    public int centerX, centerY;
    public int measuredWidth, measuredHeight;
    public List<String> points = new ArrayList<>();//光点的x,y坐标,String格式做动态添加和转换
    /**
     * Target number of points; while it is 0 no points are added or drawn.
     */
    public int pointCount = 0;
    public Random random = new Random();
    public int pointSize;//光点的大小
    public int outerRadius;//最外圈绘制半径
    public int ringStep;//雷达圈每圈之间的半径间隔

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        pointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.set_radar_default_point_ico));
        lightPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.set_radar_light_point_ico));
    }

    //EXACTLY 使用给定大小，AT_MOST 取较小的那个，UNSPECIFIED 使用默认大小
    public final int measureSize(int measureSpec, int defaultSize) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        //画雷达空白背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffb8dcfc);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setColor(0xff3278b4);
        canvas.drawCircle(centerX, centerY, 4 * ringStep, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff31c9f2);
        canvas.drawCircle(centerX, centerY, 3 * ringStep, paint);
        canvas.drawCircle(centerX, centerY, 2 * ringStep, paint);
        canvas.drawCircle(centerX, centerY, 1 * ringStep, paint);
        // The axis lines are inset by half a point size from each edge.
        canvas.drawLine(pointSize / 2, centerY, measuredWidth - pointSize / 2, centerY, paint);
        canvas.drawLine(centerX, measuredHeight - pointSize / 2, centerX, (pointSize / 2), paint);
        //画与水平夹角为45°的直线
        double radian = Math.toRadians(45);
        // Diagonal end points lie on the radius-4*ringStep circle; e.g. width 400 gives ringStep
        // 45 and radius 180, so startX = (int)(200 + 180·cos45°) = 327.
        int startX = (int) (centerX + 4 * ringStep * Math.cos(radian));
        int startY = (int) (centerY + 4 * ringStep * Math.sin(radian));
        double radian2 = Math.toRadians(225);
        int stopX = (int) (centerX + 4 * ringStep * Math.cos(radian2));
        int stopY = (int) (centerY + 4 * ringStep * Math.sin(radian2));
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        //画另一条与水平夹角为45°的直线
        double radian3 = Math.toRadians(135);
        int startX2 = (int) (centerX + 4 * ringStep * Math.cos(radian3));
        int startY2 = (int) (centerY + 4 * ringStep * Math.sin(radian3));
        double radian4 = Math.toRadians(315);
        int stopX2 = (int) (centerX + 4 * ringStep * Math.cos(radian4));
        int stopY2 = (int) (centerY + 4 * ringStep * Math.sin(radian4));
        canvas.drawLine(startX2, startY2, stopX2, stopY2, paint);
        // save/restore confines the rotation to the scan image, so the points drawn after it stay
        // in place.
        canvas.save();
        if (searching) {
            //得到要旋转的角度,围绕这个点来旋转
            canvas.rotate(scanAngle, centerX, centerY);
            canvas.drawBitmap(scanBitmap, (centerX - scanBitmap.getWidth() / 2),
                    (centerY - scanBitmap.getHeight() / 2), null);
            scanAngle += 3;//改变扫描角度
        } else {
            canvas.drawBitmap(scanBitmap, (centerX - scanBitmap.getWidth() / 2),
                    (centerY - scanBitmap.getHeight() / 2), null);
        }
        canvas.restore();
        //动态显示光点，光点数少于 pointCount 时随机添加一个
        if (pointCount > 0) {
            if (pointCount > points.size()) {
                // Each coordinate falls in [ringStep, 7*ringStep) and is the bitmap's top-left
                // corner; with width 400 that is 45 to 314.
                int pointY = ringStep + random.nextInt(6 * ringStep);
                int pointX = ringStep + random.nextInt(6 * ringStep);
                points.add(pointX + "/" + pointY);
            }
            for (int i = 0; i < points.size(); i++) {
                String[] split = points.get(i).split("/");
                // Every point except the three newest uses the plain bitmap.
                canvas.drawBitmap(i < (points.size() - 3) ? pointBitmap : lightPointBitmap, Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]), null);
            }
        }
        if (searching) {
            // Requesting another frame from within onDraw is what makes the sweep animate.
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are computed only while a cached dimension is still 0, so later measure passes
        // reuse them.
        if (measuredWidth == 0 || measuredHeight == 0) {
            int suggestWidth = getSuggestedMinimumWidth();
            int suggestHeight = getSuggestedMinimumHeight();
            measuredWidth = measureSize(widthMeasureSpec, suggestWidth);
            measuredHeight = measureSize(heightMeasureSpec, suggestHeight);
            Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.set_radar_scan_img);
            pointSize = measuredWidth / 10;
            scanBitmap = Bitmap.createScaledBitmap(mBitmap, measuredWidth - pointSize,
                    measuredWidth - pointSize, false);
            centerX = measuredWidth / 2;
            centerY = measuredHeight / 2;
            outerRadius = measuredWidth / 2;
            // The scan image is width minus pointSize wide, and ringStep is an eighth of that;
            // e.g. 400 gives (360 / 4) / 2 = 45, with rings at 45, 90, 135 and the filled disc at
            // 180.
            ringStep = ((measuredWidth - pointSize) / 4) / 2;
        }
    }

    /**
     * Redraws once, which restarts the frame loop when searching is switched on.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
        invalidate();
    }
}
