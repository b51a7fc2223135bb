// Stand-in for PictureSelector's image loader type; Android's picker shows its own pictures.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
