package common.core.picker;

import brivador.blackmusicplayer.imagepicker.view.CropImageView;
import common.core.picker.loader.ImageLoader;

/**
 * Picker settings shared by the screen that starts the picker and the picker itself.
 */
public class ImagePickerConfig {
    public static ImagePickerConfig instance;

    public ImageLoader imageLoader;
    public boolean showCamera, showVideos, multiSelect, enableCrop;
    public int maxCount;
    public CropImageView.CropShape cropShape;
    public int cropWidth, cropHeight, outputWidth, outputHeight;

    public static ImagePickerConfig getInstance() {
        if (instance == null) {
            instance = new ImagePickerConfig();
        }
        return instance;
    }
}
