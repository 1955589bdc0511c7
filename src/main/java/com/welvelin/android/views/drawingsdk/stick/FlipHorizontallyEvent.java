/*
 * Supplies the horizontal flip direction to the shared flip-event logic.
 */
package com.welvelin.android.views.drawingsdk.stick;

/**
 * 响应事件ICON
 */
public class FlipHorizontallyEvent extends AbstractFlipEvent {
    @Override
    protected int getFlipDirection() {
        return StickerView.FLIP_HORIZONTALLY;
    }

}
