package common.core.picker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Loads an image file into a picker cell; the app hands in its own (Glide) loader.
 */
public interface ImageLoader {
    void loadImage(Activity activity, String path, ImageView imageView, int width, int height);
}
