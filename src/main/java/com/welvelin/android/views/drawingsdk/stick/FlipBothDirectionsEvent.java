package com.welvelin.android.views.drawingsdk.stick;

/**
 * Listener to flip current {@link Sticker} on both horizontally and vertically.
 *
 */
public class FlipBothDirectionsEvent extends AbstractFlipEvent {

    /**
     * Passed to flipCurrentSticker on release, flipping the sticker on both axes at once.
     */
    @Override
    protected int getFlipDirection() {
        return StickerView.FLIP_HORIZONTALLY | StickerView.FLIP_VERTICALLY;
    }
}
