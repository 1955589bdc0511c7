package com.welvelin.android.views.drawingsdk.stick;

import android.view.MotionEvent;

/**
 * 贴纸操作图标的触摸事件
 */

public interface StickerIconEvent {
  /**
   * @param stickerView 事件所在的stickerView
   * @param event       此动作
   */
  void onActionDown(StickerView stickerView, MotionEvent event);

  /**
   * @param stickerView 事件所在的stickerView
   * @param event       此动作
   */
  void onActionMove(StickerView stickerView, MotionEvent event);

  /**
   * @param stickerView 事件所在的stickerView
   * @param event       此动作
   */
  void onActionUp(StickerView stickerView, MotionEvent event);
}
