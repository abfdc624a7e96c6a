// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here): PictureMimeType, the
// media types the gallery can open.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }
}
