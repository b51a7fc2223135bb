// Stand-in for PictureSelector's media types.
package com.luck.picture.lib.config;

public class PictureMimeType {
    public static int ofVideo() {
        return 2;
    }
}
