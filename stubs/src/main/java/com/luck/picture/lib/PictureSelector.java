// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served here): PictureSelector. It
// opens the system image picker instead of the library's own gallery screen, and reads the picks
// back from the picker's result Intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static volatile Context resolverContext;
    private static volatile int lastMaxSelectNum;

    private final WeakReference<Activity> activity;

    private PictureSelector(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity.get();
    }

    /** Called by PictureSelectionModel.forResult, for use by obtainMultipleResult. */
    static void onPickerStarted(Context context, int maxSelectNum) {
        resolverContext = context.getApplicationContext();
        lastMaxSelectNum = maxSelectNum;
    }

    /**
     * Reads the picker's result: several Uris from getClipData(), else one from getData(). A
     * file:// Uri gives its path; a content:// Uri gives the MediaStore DATA column when the
     * provider has it, else the Uri string. At most the last request's maxSelectNum items are
     * returned. A null Intent gives an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The cap comes from the latest forResult in the process, not from the request this Intent
        // answers; the library instead reads its own list of picks from the Intent.
        int max = lastMaxSelectNum;
        for (Uri uri : uris) {
            // Before any forResult, max is 0 and no pick is dropped.
            if (max > 0 && result.size() >= max) {
                break;
            }
            result.add(new LocalMedia(pathOf(uri)));
        }
        return result;
    }

    private static String pathOf(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Null until the first forResult, so content Uris then come back as Uri strings.
        Context context = resolverContext;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && !cursor.isNull(column)) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                // No such provider or column: fall back to the Uri string.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.toString();
    }
}
