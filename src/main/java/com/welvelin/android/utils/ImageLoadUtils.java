/*
 * Wraps Glide loads of a string URI or a File into an ImageView, plus a lookup of mipmap resource
 * ids by name. Each load method builds its own RequestOptions (scaling, placeholder, error image,
 * high priority) and starts a request bound to the given Context, so the image arrives
 * asynchronously after the call returns. One variant also hands each finished drawable to
 * CommonUtils.saveImage together with its URI.
 */
package com.welvelin.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvelin.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 使用Glide加载图片
 */


public class ImageLoadUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ImageLoadUtils instance;

    private ImageLoadUtils() {
    }

    public static ImageLoadUtils getInstance() {
        if (instance == null) {
            synchronized (ImageLoadUtils.class) {
                if (instance == null) {
                    instance = new ImageLoadUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves a name in the app's mipmap resources to its id; Resources.getIdentifier returns 0
     * when no such resource exists, so callers should check for 0 before using it.
     */
    public static int getImageId(Context mContext, String imgName){
        return mContext.getResources().getIdentifier(imgName, "mipmap", mContext.getPackageName());
    }

    /**
     * 加载图片，按比例居中显示
     *
     * @param mContext
     * @param mImageView
     * @param uri
     */
    public void loadImageFixCenter(Context mContext,
                                   ImageView mImageView, String uri) {
        // fitCenter scales the whole image to fit inside the view without cropping, and the
        // bundled ic_holder image serves both while loading and on failure.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.ic_holder)
                .error(R.drawable.ic_holder)
                .priority(Priority.HIGH);
        Glide.with(mContext)
                .load(uri)
                .apply(options)
                .into(mImageView);

    }

    /**
     * 加载图片，加载完成后保存到本地
     *
     * @param mContext
     * @param imageView
     * @param uri
     */
    public void loadDownloadImage(final Context mContext,
                                  final ImageView imageView, final String uri) {
        // No scale transform is set here, so the view's own scaleType decides how the image is
        // fitted.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_holder)
                .error(R.drawable.ic_holder)
                .priority(Priority.HIGH);
        Glide.with(mContext)
                .load(uri)
                .apply(options)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Called once the drawable is ready, whether it came from the network or
                        // from Glide's cache, so the save runs on every successful load.
                        CommonUtils.saveImage(resource, uri);
                        imageView.setImageDrawable(resource);
                        // Returning false leaves the event unconsumed, so Glide still delivers the
                        // resource to the ImageView target as well.
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * 加载图片，默认会裁剪图片
     *
     * @param mContext
     * @param mImageView
     * @param uri
     */
    public void loadImage(Context mContext,
                          ImageView mImageView, String uri) {
        // centerCrop fills the view and cuts off whatever overflows its aspect ratio.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_holder)
                .error(R.drawable.ic_holder)
                .priority(Priority.HIGH);
        Glide.with(mContext)
                .load(uri)
                .apply(options)
                .into(mImageView);

    }

    /**
     * 加载图片，默认会裁剪图片
     *
     * @param mContext
     * @param mImageView
     * @param file
     * @param placeholder
     * @param errorImageId
     */
    public void loadImage(Context mContext,
                          ImageView mImageView, File file, int placeholder, int errorImageId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(errorImageId)
                .priority(Priority.HIGH);
        Glide.with(mContext)
                .load(file)
                .apply(options)
                .into(mImageView);

    }

    /**
     * 加载图片，默认会裁剪图片
     *
     * @param mContext
     * @param mImageView
     * @param uri
     * @param placeholder
     * @param errorImageId
     */
    public void loadImage(Context mContext,
                          ImageView mImageView, String uri, int placeholder, int errorImageId) {
        // Caller-supplied ids replace ic_holder and must be valid drawable ids, since Glide
        // resolves them when it shows the placeholder or error state.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(errorImageId)
                .priority(Priority.HIGH);
        Glide.with(mContext)
                .load(uri)
                .apply(options)
                .into(mImageView);

    }


}
