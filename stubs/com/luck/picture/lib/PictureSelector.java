// Stand-in for PictureSelector: hands the pick on to Android's own picker and reads back what it picked.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;
    private String type = "*/*";

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector openGallery(int mimeType) {
        if (mimeType == PictureMimeType.ofVideo()) {
            type = "video/*";
        }
        return this;
    }

    /** Android's picker gives one item. */
    public PictureSelector maxSelectNum(int max) {
        return this;
    }

    /** The picker itself offers the camera or not. */
    public PictureSelector isUseCustomCamera(boolean custom) {
        return this;
    }

    public PictureSelector isReturnEmpty(boolean returnEmpty) {
        return this;
    }

    /** Quality and compression are left to the picker. */
    public PictureSelector videoQuality(int quality) {
        return this;
    }

    public PictureSelector compress(boolean compress) {
        return this;
    }

    public PictureSelector loadImageEngine(ImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null && data.getData() != null) {
            result.add(new LocalMedia(data.getData().getPath()));
        }
        return result;
    }
}
