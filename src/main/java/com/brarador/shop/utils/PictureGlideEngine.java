/*
 * Image loader handed to the picture selector; createGlideEngine makes one instance on its first
 * call and returns that same instance afterwards.
 */
package com.brarador.shop.utils;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * 图片选择器的图片加载引擎
 */
public class PictureGlideEngine implements ImageEngine {
    private static PictureGlideEngine instance;

    public static PictureGlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new PictureGlideEngine();
        }
        return instance;
    }
}
