/*
 * Stand-in for the EasyPhotos picker library: createAlbum(...)...start(requestCode) opens the
 * system image picker through PickerActivity, whose result reaches the caller's onActivityResult
 * with the picked pictures as file paths under RESULT_PATHS.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    /** ArrayList<String> of the picked pictures' file paths. */
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    /** Whether the originals were asked for; always false here. */
    public static final String RESULT_SELECTED_ORIGINAL = "keyOfEasyPhotosResultSelectedOriginal";

    /** isShowCamera is ignored: the system picker offers what the device has. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }
}
