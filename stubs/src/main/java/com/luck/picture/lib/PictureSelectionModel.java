// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here): PictureSelectionModel,
// the builder of one gallery request. forResult starts the system image picker for result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * The picker Intent is ACTION_GET_CONTENT with type image/* (any type for other media types),
 * CATEGORY_OPENABLE, and EXTRA_ALLOW_MULTIPLE when selectionMode is MULTIPLE and maxSelectNum is
 * above 1. imageSpanCount and minimumCompressSize are kept but the system picker has no use for
 * them.
 */
public final class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int imageSpanCount = 4;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int minimumCompressSize;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSize = kb;
        return this;
    }

    /**
     * Does nothing when the activity is gone or finishing.
     */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == PictureConfig.TYPE_IMAGE ? "image/*" : "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        boolean multiple = selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1;
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The Intent sets no count limit, unlike the library's gallery, which stops at
        // maxSelectNum; obtainMultipleResult trims instead, so 12 picks with maxSelectNum 9 keep
        // the first 9.
        PictureSelector.onPickerStarted(activity, multiple ? maxSelectNum : 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
