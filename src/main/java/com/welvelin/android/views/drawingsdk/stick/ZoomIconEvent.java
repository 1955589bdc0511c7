/*
 * Icon handler that zooms and rotates the view's current sticker while the icon is dragged. On
 * release it tells the operation listener, if one is set, that zooming finished; pressing the icon
 * does nothing.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.view.MotionEvent;

/**
 * ZoomIconEvent 类主要用于处理 Zoom 这个 icon 被拖动的时候在 StickerView中的效果
 */
public class ZoomIconEvent implements StickerIconEvent {
  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {
    stickerView.zoomAndRotateCurrentSticker(event);
  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    if (stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener()
        .onStickerZoomFinished(stickerView.getCurrentSticker());
    }
  }
}
