/*
 * Moves itself with translationX while a separate touch view, registered through setTouchView,
 * feeds it touch events. At the end of a gesture it animates either fully off screen or back to
 * zero. Each gesture starts fresh on ACTION_DOWN.
 */
package brivador.blackmusicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout that follows a horizontal swipe on its touch view and, once dragged past a third of its
 * width, slides out of the screen and tells its OnSlidingFinishListener. A shorter drag slides it
 * back.
 */
public class SlidingLayout extends FrameLayout implements View.OnTouchListener {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private OnSlidingFinishListener onSlidingFinishListener;
    /**
     * The system's minimum movement that counts as a drag, scaled to the screen.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean sliding;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener listener) {
        onSlidingFinishListener = listener;
    }

    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates, so the layout's own translation does not shift the measured
        // distance.
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts only once the horizontal move passes the slop and exceeds the vertical
                // move, so taps and vertical scrolls leave the layout still.
                if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    sliding = true;
                }
                if (sliding) {
                    setTranslationX(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: width 900 gives a threshold of 300, so a 350 px drag slides out and a
                // 250 px drag returns.
                if (sliding && Math.abs(dx) > getWidth() / 3f) {
                    // The direction follows the drag, and the listener runs only after the
                    // slide-out animation ends.
                    animate().translationX(dx > 0 ? getWidth() : -getWidth()).setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (onSlidingFinishListener != null) {
                                        onSlidingFinishListener.onSlidingFinish();
                                    }
                                }
                            });
                } else {
                    animate().translationX(0).setDuration(200);
                }
                // Reset here as well as on ACTION_DOWN, so a stale flag never reaches the next
                // gesture.
                sliding = false;
                break;
        }
        // Consumes every event, so the touch view's own touch handling never receives them.
        return true;
    }
}
