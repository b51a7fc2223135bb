// Stand-in for PictureSelector's picked file.
package com.luck.picture.lib.entity;

/**
 * Both getters return one path.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return path;
    }
}
