package common.core.picker.bean;

import java.io.Serializable;

/**
 * One picked image; path is the file path MediaStore gives for it.
 */
public class ImageItem implements Serializable {
    public String path;
}
