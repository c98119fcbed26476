/*
 * Drives one ImageView's background from SharedPreferences. applySkin takes the first enabled
 * source in a fixed priority order (night color, custom color, bundled asset image, custom image
 * path) and then starts or stops a color-cycling mode. Cycling is a self-rescheduling Handler
 * chain: on each tick, while fading is true, it queues the next tick and animates between two
 * palette entries. The palette indices, the fading flag and currentAnimator are shared by
 * applySkin, the handler and the animator listener.
 */
package app.intro;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

@SuppressLint("NewApi")
public class BackgroundColorCycler {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. Its queue
     * holds the pending cycle ticks, which removeCallbacksAndMessages(null) drops.
     */
    public Handler animationHandler = new ColorCycleHandler();
    /**
     * Set when each fade starts, so applySkin can cancel a fade that is still running.
     */
    public Animator currentAnimator;
    public int[] colors = new int[]{0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffff00,
            0xff888888};
    /**
     * Both indices start at 0, so the first tick fades colors[0] into itself and only later ticks
     * change color.
     */
    public int previousColorIndex, currentColorIndex;
    public ImageView background;
    public Context context;
    public SharedPreferences prefs;
    /**
     * Read on every tick. When it is false, the handler neither animates nor reschedules, which
     * ends the chain.
     */
    public boolean fading;
    
    
    // While enabled, fades the background to a random color every four seconds
    public class ColorCycleHandler extends Handler {

        @TargetApi(18)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fading) {
                // The next tick is queued before the animation starts. With a 4000 ms period and a
                // 2000 ms fade, each color holds for about 2 s before the next fade.
                animationHandler.sendEmptyMessageDelayed(0, 4000);
                // The "backgroundColor" property maps to the view's setBackgroundColor(int).
                // ArgbEvaluator blends each channel instead of interpolating the packed int as one
                // number.
                ObjectAnimator anim = ObjectAnimator.ofInt(background, "backgroundColor", colors[previousColorIndex], colors[currentColorIndex]);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setEvaluator(new ArgbEvaluator());
                anim.setDuration(2000);
                anim.addListener(new ColorAnimatorListener());
                anim.start();
                previousColorIndex = currentColorIndex;
                // Math.random() is in [0,1), so times 5 gives an index from 0 to 4, for example
                // 0.73 → 3.65 → 3. The index can equal the previous one, and then the next fade
                // keeps the same color.
                currentColorIndex = (int) (Math.random() * 5);
            }
        }


        public class ColorAnimatorListener implements Animator.AnimatorListener {

            @Override
            public void onAnimationStart(Animator animation) {
                currentAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }
    }

    public BackgroundColorCycler(ImageView bg, Context context, SharedPreferences prefs) {
        background = bg;
        this.context = context;
        this.prefs = prefs;
    }

    public void applySkin() {

        // The order of these checks sets the priority. Because "night" defaults to true, this
        // branch wins when nothing is saved. It also drops queued ticks and stops any running
        // fade.
        if(prefs.getBoolean("night",true))
        {
            animationHandler.removeCallbacksAndMessages(null);
            // Clearing Glide's request for the view keeps a pending image load from replacing the
            // solid color.
            Glide.with(context.getApplicationContext()).clear(background);
            if (currentAnimator != null) currentAnimator.cancel();
            background.clearAnimation();
            background.setBackgroundColor(Color.parseColor("#111111"));
        }
        else if(prefs.getBoolean("myskincoloropen",false))
        {
            
            Glide.with(context.getApplicationContext()).clear(background);
            if (currentAnimator != null) currentAnimator.cancel();
            background.clearAnimation();
            background.setBackgroundColor(prefs.getInt("myskincolor",0xfff44336));
        }
        else if(prefs.getBoolean("skinpicopen",false))
        {
            try {
                // The asset name comes from themeNames at the "myskin" index, default 0. Any
                // exception, such as an out-of-range index, is caught and the background is left
                // as it was.
                RequestBuilder<Drawable> ab = Glide.with(context.getApplicationContext()).load("file:///android_asset/" + BlackPlayerMainActivity.themeNames[prefs.getInt("myskin", 0)] + ".jpg");
                ab.centerCrop();
                ab.into(background);
            } catch (Exception e) {

            }
        }
        else if(prefs.getBoolean("skinpiccustomopen",false))
        {
            try {
                RequestBuilder<Drawable> ab = Glide.with(context.getApplicationContext()).load(prefs.getString("skinpiccustom",""));
                ab.centerCrop();
                ab.into(background);
            } catch (Exception e) {

            }

        }

        // This acts only when the setting differs from the current state, so repeated calls while
        // fading do not start a second tick chain. Turning it off is handled by the assignment
        // below, which stops the chain at its next tick.
        if(fading!=prefs.getBoolean("skinfade",false)) {
            if (prefs.getBoolean("skinfade", false)) {
                animationHandler.removeCallbacksAndMessages(null);
                Glide.with(context.getApplicationContext()).clear(background);
                if (currentAnimator != null) currentAnimator.cancel();
                background.clearAnimation();
                background.setBackgroundColor(Color.parseColor("#111111"));
                // Only queued, so if applySkin runs on the handler's thread, this tick runs after
                // fading has been set to true below.
                animationHandler.sendEmptyMessage(0);
            }
        }
        // Fading continues only while "skinfade" is on.
        fading = prefs.getBoolean("skinfade", false);
    
    }
}
