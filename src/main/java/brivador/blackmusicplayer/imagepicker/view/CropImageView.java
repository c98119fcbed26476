package brivador.blackmusicplayer.imagepicker.view;

/**
 * Crop settings of the image picker; only the crop shape is used.
 */
public class CropImageView {
    public enum CropShape {
        RECTANGLE
    }
}
