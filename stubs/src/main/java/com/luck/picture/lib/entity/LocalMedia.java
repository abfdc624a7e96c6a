// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here): LocalMedia, one picked
// media item.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /**
     * The file path for a file or MediaStore item, else the content Uri as a string.
     */
    public String getPath() {
        return path;
    }
}
