// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here): PictureConfig, the
// option constants of the picker.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Media type for images, as returned by PictureMimeType.ofImage(). */
    public static final int TYPE_IMAGE = 1;

    /** selectionMode value allowing several picks (the project also passes the literal 2). */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
