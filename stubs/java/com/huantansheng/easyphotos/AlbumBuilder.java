/*
 * Stand-in for the EasyPhotos picker library: the album options the app sets, and start().
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

public class AlbumBuilder {

    private final Activity activity;
    private int count = 1;

    AlbumBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The most pictures that may be picked; above 1 the picker allows several. */
    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** Kept for the camera, which the system picker handles itself; not used here. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    /** The puzzle (collage) menu does not exist here. */
    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_COUNT, count), requestCode);
    }
}
