package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.welvelin.android.R;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The label canvas. It holds the stickers in z-order (the last one is drawn on top), draws the
 * selected one with a frame and corner icons, moves them by touch, keeps the undo history as
 * sticker clones, steps the increment and the Excel row, and renders the print images.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerNotTapped();

        void onSaveStickersToHistory();

        void onPreviewHistoryChanged(int history);
    }

    /**
     * flipCurrentSticker directions; the flip events pass 1, 2 or both bits (3).
     */
    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 2;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    // Every snapshot holds clones with their bitmaps, so only the latest ones are kept.
    private static final int MAX_HISTORY = 20;
    // The printer prints 8 dots per millimetre; image stickers size their print bitmaps
    // (bitmapWidth) with the same factor.
    private static final float PRINT_DOTS_PER_MM = 8f;
    // A zoom never shrinks a sticker below this many px on either side.
    private static final float MIN_SIZE = 10f;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final ArrayList<Sticker> choiceStickers = new ArrayList<>();
    private final List<List<Sticker>> histories = new ArrayList<>();
    private int historyIndex = -1;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint choicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private ScrollView scrollView;
    private ExcelSourceManager excelSourceManager;
    private boolean locked;
    private boolean constrained;
    private boolean isMirrorModel;
    private final PointF printStartPoint = new PointF();
    private int increaseIndex = 0;
    private int choiceMode = StickerHelper.ChoiceMode.SINGLE;

    private final int touchSlop;
    private int currentMode = MODE_NONE;
    private boolean moved;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private final RotationMatrix downMatrix = new RotationMatrix();
    private final PointF midPoint = new PointF();
    private Sticker lastClickSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#1E88E5"));
        choicePaint.setStyle(Paint.Style.STROKE);
        choicePaint.setStrokeWidth(density);
        choicePaint.setColor(Color.parseColor("#FB8C00"));
        choicePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    //region ===================== setup =====================

    public void setIcons(@NonNull List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * Delete on the top-left corner, flip on the top-right and zoom on the bottom-right.
     */
    public void configDefaultIcons() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_sticker_del), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_sticker_angel), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_sticker_drag), BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        setIcons(Arrays.asList(deleteIcon, flipIcon, zoomIcon));
    }

    /**
     * While a sticker or an icon is being handled, this scroll view is kept from taking the
     * gesture over as a scroll.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * A locked view ignores touches and shows no selection, e.g. the read-only preview.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Constrained stickers cannot be dragged off the canvas.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setExcelSourceManager(ExcelSourceManager excelSourceManager) {
        this.excelSourceManager = excelSourceManager;
    }

    /**
     * Mirror printing: the print images are flipped left to right. The canvas on screen stays as
     * designed.
     */
    public void setIsMirrorModel(boolean isMirrorModel) {
        this.isMirrorModel = isMirrorModel;
    }

    /**
     * The print offsets in canvas px; the printed content is shifted by them.
     */
    public void setPirintStartPoint(PointF point) {
        printStartPoint.set(point.x, point.y);
    }

    //endregion

    //region ===================== drawing =====================

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked) {
            return;
        }
        for (Sticker sticker : choiceStickers) {
            drawFrame(canvas, sticker.getMappedBoundPoints(), choicePaint);
        }
        if (handlingSticker != null && stickers.contains(handlingSticker)) {
            drawFrame(canvas, handlingSticker.getMappedBoundPoints(), borderPaint);
            // A locked element can be selected but not moved, zoomed, flipped or deleted by icon.
            if (!isStickerLocked(handlingSticker)) {
                placeIcons(handlingSticker);
                for (BitmapStickerIcon icon : icons) {
                    icon.draw(canvas);
                }
            }
        }
    }

    /**
     * Corners come as top-left, top-right, bottom-left, bottom-right x,y pairs.
     */
    private void drawFrame(Canvas canvas, float[] p, Paint paint) {
        canvas.drawLine(p[0], p[1], p[2], p[3], paint);
        canvas.drawLine(p[0], p[1], p[4], p[5], paint);
        canvas.drawLine(p[2], p[3], p[6], p[7], paint);
        canvas.drawLine(p[4], p[5], p[6], p[7], paint);
    }

    private void placeIcons(Sticker sticker) {
        float[] p = sticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            int i = icon.getPosition() * 2;
            if (i >= 0 && i < 8) {
                icon.setCenter(p[i], p[i + 1]);
            }
        }
    }

    //endregion

    //region ===================== touch =====================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                currentMode = MODE_NONE;
                currentIcon = null;
                break;
            default:
                break;
        }
        // Touches on empty canvas are kept too, so a tap there can clear the selection.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        currentMode = MODE_NONE;
        currentIcon = findIconTouched(downX, downY);
        if (currentIcon != null) {
            currentMode = MODE_ICON;
            startHandling(handlingSticker);
            currentIcon.onActionDown(this, event);
            return;
        }
        Sticker sticker = findStickerTouched(downX, downY);
        if (sticker != null) {
            currentMode = MODE_DRAG;
            setSelectSticker(sticker);
            startHandling(sticker);
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(sticker);
            }
        }
    }

    /**
     * Remembers the sticker's matrix and the finger's distance and angle from its centre, which
     * drags and zooms are measured from.
     */
    private void startHandling(Sticker sticker) {
        downMatrix.set(sticker.getMatrix());
        PointF center = sticker.getMappedCenterPoint();
        midPoint.set(center.x, center.y);
        oldDistance = distance(midPoint, downX, downY);
        oldRotation = rotation(midPoint, downX, downY);
        ViewParent parent = scrollView != null ? scrollView : getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onTouchMove(MotionEvent event) {
        if (!moved && distance(new PointF(downX, downY), event.getX(), event.getY()) > touchSlop) {
            moved = true;
        }
        if (currentMode == MODE_DRAG && moved && handlingSticker != null && !isStickerLocked(handlingSticker)) {
            RotationMatrix matrix = new RotationMatrix(downMatrix);
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(matrix);
            if (constrained) {
                constrainSticker(handlingSticker);
            }
            invalidate();
        } else if (currentMode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        Sticker sticker = handlingSticker;
        if (currentMode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
            // A zoom or a flip is one undo step; a deleted sticker was saved by the removal.
            if (sticker != null && stickers.contains(sticker)) {
                saveStickersToHistory();
            }
        } else if (currentMode == MODE_DRAG && sticker != null) {
            if (moved) {
                if (!isStickerLocked(sticker)) {
                    saveStickersToHistory();
                }
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDragFinished(sticker);
                }
            } else if (sticker == lastClickSticker
                    && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastClickSticker = null;
                sticker.onDoubleTapped(event.getX(), event.getY());
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped(sticker);
                }
            } else {
                lastClickSticker = sticker;
                lastClickTime = event.getEventTime();
                // The sticker sees the tap in view coordinates, e.g. a table picks its cell.
                sticker.onTouch(event.getX(), event.getY());
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerClicked(sticker);
                }
            }
        } else if (currentMode == MODE_NONE && !moved) {
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerNotTapped();
            }
        }
        currentMode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    @Nullable
    private BitmapStickerIcon findIconTouched(float x, float y) {
        if (handlingSticker == null || !stickers.contains(handlingSticker) || isStickerLocked(handlingSticker)) {
            return null;
        }
        placeIcons(handlingSticker);
        for (BitmapStickerIcon icon : icons) {
            if (icon.isTouched(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * The topmost sticker under x,y.
     */
    @Nullable
    private Sticker findStickerTouched(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Called by the zoom icon while it is dragged. Stickers that allow free zoom stretch each
     * side on its own: the finger is taken back into the sticker's own coordinates, where the
     * top-left corner stays put and the dragged corner follows the finger. The others keep their
     * proportions and turn with the finger around their centre.
     */
    public void zoomAndRotateCurrentSticker(@NonNull MotionEvent event) {
        Sticker sticker = handlingSticker;
        if (sticker == null || isStickerLocked(sticker) || sticker.getWidth() <= 0 || sticker.getHeight() <= 0) {
            return;
        }
        RotationMatrix matrix = new RotationMatrix(downMatrix);
        float downScaleX = sticker.getMatrixScaleX(downMatrix);
        float downScaleY = sticker.getMatrixScaleY(downMatrix);
        if (sticker.isFreeZoomEnable()) {
            Matrix inverse = new Matrix();
            if (!downMatrix.invert(inverse)) {
                return;
            }
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // Bound point 0 is the visible top-left corner, flipped or not.
            float[] bounds = sticker.getBoundPoints();
            float sx = Math.abs(point[0] - bounds[0]) / sticker.getWidth();
            float sy = Math.abs(point[1] - bounds[1]) / sticker.getHeight();
            sx = Math.max(sx, MIN_SIZE / (sticker.getWidth() * downScaleX));
            sy = Math.max(sy, MIN_SIZE / (sticker.getHeight() * downScaleY));
            matrix.preScale(sx, sy, bounds[0], bounds[1]);
        } else {
            if (oldDistance == 0) {
                return;
            }
            float scale = distance(midPoint, event.getX(), event.getY()) / oldDistance;
            float minScale = MIN_SIZE / Math.min(sticker.getWidth() * downScaleX, sticker.getHeight() * downScaleY);
            scale = Math.max(scale, minScale);
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            matrix.postRotate(rotation(midPoint, event.getX(), event.getY()) - oldRotation, midPoint.x, midPoint.y);
        }
        sticker.setMatrix(matrix);
        invalidate();
    }

    /**
     * direction is FLIP_HORIZONTALLY, FLIP_VERTICALLY or both bits.
     */
    public void flipCurrentSticker(int direction) {
        Sticker sticker = handlingSticker;
        if (sticker == null || isStickerLocked(sticker)) {
            return;
        }
        PointF center = sticker.getCenterPoint();
        if ((direction & FLIP_HORIZONTALLY) != 0) {
            sticker.getMatrix().preScale(-1, 1, center.x, center.y);
            sticker.setFlippedHorizontally(!sticker.isFlippedHorizontally());
        }
        if ((direction & FLIP_VERTICALLY) != 0) {
            sticker.getMatrix().preScale(1, -1, center.x, center.y);
            sticker.setFlippedVertically(!sticker.isFlippedVertically());
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(sticker);
        }
        invalidate();
    }

    /**
     * Shifts the sticker back inside the canvas, left and top edges first when it is larger.
     */
    private void constrainSticker(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        float dx = 0;
        float dy = 0;
        if (bound.right > canvasWidth()) {
            dx = canvasWidth() - bound.right;
        }
        if (bound.left + dx < 0) {
            dx = -bound.left;
        }
        if (bound.bottom > canvasHeight()) {
            dy = canvasHeight() - bound.bottom;
        }
        if (bound.top + dy < 0) {
            dy = -bound.top;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }

    private static float rotation(PointF from, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - from.y, x - from.x));
    }

    private static boolean isStickerLocked(Sticker sticker) {
        return sticker.getTag() != null && sticker.getTag().locked;
    }

    //endregion

    //region ===================== stickers =====================

    @NonNull
    public StickerView addSticker(@NonNull Sticker sticker) {
        stickers.add(sticker);
        // A new sticker shows the page the others show.
        sticker.resetIncrementIndex(increaseIndex);
        if (sticker instanceof TableSticker) {
            ((TableSticker) sticker).setMultiChoiceModel(choiceMode == StickerHelper.ChoiceMode.MULTI);
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    /**
     * The live list in z-order; changes made to it change the canvas.
     */
    @NonNull
    public List<Sticker> getStickers() {
        return stickers;
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /**
     * Makes sticker the selected one (null for none) and moves the focus to it.
     */
    public void setSelectSticker(@Nullable Sticker sticker) {
        if (handlingSticker != null && handlingSticker != sticker) {
            handlingSticker.setFoucsSticker(false);
        }
        handlingSticker = sticker;
        if (sticker != null) {
            sticker.setFoucsSticker(true);
        }
        invalidate();
    }

    public boolean remove(@Nullable Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        choiceStickers.remove(sticker);
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    /**
     * Removes the selected sticker as one undo step.
     */
    public boolean removeCurrentSticker() {
        boolean removed = remove(handlingSticker);
        if (removed) {
            saveStickersToHistory();
        }
        return removed;
    }

    public void removeAllStickers() {
        stickers.clear();
        choiceStickers.clear();
        handlingSticker = null;
        invalidate();
        saveStickersToHistory();
    }

    /**
     * Puts sticker in the selected one's place, with its matrix and flips; passing the selected
     * sticker itself keeps it and redraws it.
     */
    public boolean replace(@Nullable Sticker sticker) {
        int index = stickers.indexOf(handlingSticker);
        if (sticker == null || index < 0) {
            return false;
        }
        if (sticker != handlingSticker) {
            sticker.setMatrix(handlingSticker.getMatrix());
            sticker.setFlippedHorizontally(handlingSticker.isFlippedHorizontally());
            sticker.setFlippedVertically(handlingSticker.isFlippedVertically());
            stickers.set(index, sticker);
            setSelectSticker(sticker);
        }
        invalidate();
        return true;
    }

    /**
     * Draws the selected sticker one layer higher.
     */
    public void upSelectedSticker() {
        moveSelectedLayer(1);
    }

    public void downSelectedSticker() {
        moveSelectedLayer(-1);
    }

    private void moveSelectedLayer(int step) {
        int index = stickers.indexOf(handlingSticker);
        int target = index + step;
        if (index < 0 || target < 0 || target >= stickers.size()) {
            return;
        }
        Collections.swap(stickers, index, target);
        invalidate();
        saveStickersToHistory();
    }

    //endregion

    //region ===================== position and size =====================

    /**
     * Places the sticker that carries info at its position, unscaled and turned by info.angel:
     * centred on an axis when info asks for it or x/y is StickerHelper.FIX_NUMERIC, else with its
     * top-left at x,y. x/y and the margins then hold that top-left.
     */
    public void setPosition(@NonNull Template.Info info) {
        Sticker sticker = null;
        for (Sticker item : stickers) {
            if (item.getTag() == info) {
                sticker = item;
            }
        }
        if (sticker == null) {
            return;
        }
        float left = info.centerHorizontal || info.x == StickerHelper.FIX_NUMERIC
                ? (canvasWidth() - sticker.getWidth()) / 2f : info.x;
        float top = info.centerVertical || info.y == StickerHelper.FIX_NUMERIC
                ? (canvasHeight() - sticker.getHeight()) / 2f : info.y;
        placeSticker(sticker, left, top, 1, 1, info.angel);
        info.x = info.marginLeft = Math.round(left);
        info.y = info.marginTop = Math.round(top);
        invalidate();
    }

    /**
     * Applies the tag's size (unscaled, the scale stays in the matrix), centring and margins to
     * the sticker, keeping its scale, angle and flips.
     */
    public void changePosition(@Nullable Sticker sticker, @NonNull Template.Info tag) {
        if (sticker == null) {
            return;
        }
        float scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
        float scaleY = sticker.getMatrixScaleY(sticker.getMatrix());
        float angle = sticker.getMatrix().getRotationDegress();
        rebuildSticker(sticker);
        float left = tag.centerHorizontal ? (canvasWidth() - sticker.getWidth() * scaleX) / 2f : tag.marginLeft;
        float top = tag.centerVertical ? (canvasHeight() - sticker.getHeight() * scaleY) / 2f : tag.marginTop;
        placeSticker(sticker, left, top, scaleX, scaleY, angle);
        tag.x = tag.marginLeft = Math.round(left);
        tag.y = tag.marginTop = Math.round(top);
        invalidate();
    }

    /**
     * Writes where the sticker is on screen into its tag: x/y and the margins get the top-left of
     * its unturned box, angel its angle. A sticker moved off the middle is no longer centred.
     */
    public void updateStickerRealPosition(@Nullable Sticker sticker) {
        if (sticker == null) {
            return;
        }
        RectF box = unrotatedBound(sticker);
        Template.Info tag = sticker.getTag();
        tag.x = tag.marginLeft = Math.round(box.left);
        tag.y = tag.marginTop = Math.round(box.top);
        tag.angel = Math.round(sticker.getMatrix().getRotationDegress()) % 360;
        if (Math.abs(box.centerX() - canvasWidth() / 2f) > 1) {
            tag.centerHorizontal = false;
        }
        if (Math.abs(box.centerY() - canvasHeight() / 2f) > 1) {
            tag.centerVertical = false;
        }
    }

    /**
     * Moves what the user did on screen into the tag, in the form templates are saved and
     * rebuilt from: position and angle, and the matrix scale baked into the size (and the font
     * size, column widths and row heights). The sticker is then rebuilt from its tag at scale 1,
     * since drawing the scaled tag through the scaled matrix would grow it twice. A line's tag
     * ends in its saved form: y on the line's middle and height as the line width.
     */
    public void transformStickerEditInfo(@Nullable Sticker sticker) {
        if (sticker == null || sticker.getTag() == null) {
            return;
        }
        Template.Info tag = sticker.getTag();
        updateStickerRealPosition(sticker);
        float scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
        float scaleY = sticker.getMatrixScaleY(sticker.getMatrix());
        float angle = sticker.getMatrix().getRotationDegress();
        // These read the matrix scale, so they run before it is reset.
        if (sticker instanceof NewTextSticker) {
            ((NewTextSticker) sticker).updateTemplateInfoForSave(tag);
        } else if (sticker instanceof BarCodeSticker) {
            ((BarCodeSticker) sticker).updateTemplateInfoForSave(tag);
        } else if (sticker instanceof TableSticker) {
            ((TableSticker) sticker).updateTemplateInfoForSave(tag);
        }
        tag.width = Math.round(sticker.getWidth() * scaleX);
        tag.height = Math.round(sticker.getHeight() * scaleY);
        if (sticker instanceof TableSticker) {
            // Rebuilds the table from the scaled row heights and column widths.
            ((TableSticker) sticker).changeRows(tag.rows, tag.rowHeights);
        } else {
            rebuildSticker(sticker);
        }
        placeSticker(sticker, tag.x, tag.y, 1, 1, angle);
        if (sticker instanceof LineDrawableSticker) {
            ((LineDrawableSticker) sticker).updateTemplateInfoForSave(tag);
        }
    }

    /**
     * Turns the sticker to angel degrees around its centre, as one undo step.
     */
    public void rotateSticker(@Nullable Sticker sticker, int angel) {
        if (sticker == null) {
            return;
        }
        PointF center = sticker.getMappedCenterPoint();
        sticker.getMatrix().postRotate(angel - sticker.getMatrix().getRotationDegress(), center.x, center.y);
        invalidate();
        saveStickersToHistory();
    }

    /**
     * Rebuilds the sticker's drawing from its tag's width and height, per type as
     * StickerHelper.editStickerWidthAndHeight does. Tables are rebuilt by their own row and column
     * changes.
     */
    private void rebuildSticker(Sticker sticker) {
        Template.Info tag = sticker.getTag();
        if (sticker instanceof NewTextSticker) {
            ((NewTextSticker) sticker).reset(tag);
        } else if (sticker instanceof ShapeDrawableSticker) {
            sticker.setDrawable(DrawableUtils.getShapeDrawable(getContext(), tag.width, tag.height, tag.shape, tag.fill, tag.borderWidth));
        } else if (sticker instanceof GraphDrawableSticker) {
            ((GraphDrawableSticker) sticker).resetDrawable();
        } else if (sticker instanceof BarCodeSticker) {
            ((BarCodeSticker) sticker).reset();
        } else if (sticker instanceof LineDrawableSticker) {
            sticker.setDrawable(DrawableUtils.getDottedLineDrawable(getContext(), tag.width, tag.height, tag.style, tag.dash, tag.borderWidth));
        }
    }

    /**
     * Sets the matrix so the unturned box, scaled by scaleX/scaleY, has its top-left at left,top
     * and is turned by angle around its centre. Flips are kept. The angle goes through
     * RotationMatrix.postRotate, whose tracked angle the stickers un-rotate with.
     */
    private void placeSticker(Sticker sticker, float left, float top, float scaleX, float scaleY, float angle) {
        float width = sticker.getWidth() * scaleX;
        float height = sticker.getHeight() * scaleY;
        RotationMatrix matrix = new RotationMatrix();
        matrix.postScale(scaleX, scaleY);
        if (sticker.isFlippedHorizontally()) {
            matrix.postScale(-1, 1, width / 2, height / 2);
        }
        if (sticker.isFlippedVertically()) {
            matrix.postScale(1, -1, width / 2, height / 2);
        }
        matrix.postTranslate(left, top);
        if (angle != 0) {
            matrix.postRotate(angle, left + width / 2, top + height / 2);
        }
        sticker.setMatrix(matrix);
    }

    /**
     * The sticker's box on screen before its turn: its size at the current scale, around its
     * mapped centre.
     */
    private RectF unrotatedBound(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        float width = sticker.getCurrentWidth();
        float height = sticker.getCurrentHeight();
        return new RectF(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
    }

    /**
     * The measured size; before the first layout pass, the size the editors set in the layout
     * params.
     */
    private int canvasWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return getWidth() > 0 || params == null || params.width <= 0 ? getWidth() : params.width;
    }

    private int canvasHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return getHeight() > 0 || params == null || params.height <= 0 ? getHeight() : params.height;
    }

    /**
     * Image stickers keep their print bitmap size in the tag, at the printer's 8 dots per mm for
     * their size on screen now.
     */
    public void updateImageBitmapInfo() {
        float conversion = StickerHelper.getInstance().getConversion();
        if (conversion <= 0) {
            return;
        }
        for (Sticker sticker : stickers) {
            if (sticker instanceof GraphDrawableSticker && "image".equals(sticker.getTag().type)) {
                sticker.getTag().bitmapWidth = Math.round(sticker.getCurrentWidth() * PRINT_DOTS_PER_MM / conversion);
                sticker.getTag().bitmapHeight = Math.round(sticker.getCurrentHeight() * PRINT_DOTS_PER_MM / conversion);
            }
        }
    }

    /**
     * True when the selected sticker covers the whole canvas (within a pixel).
     */
    public boolean isSelectStickerFullScreen() {
        if (handlingSticker == null) {
            return false;
        }
        RectF bound = handlingSticker.getMappedBound();
        return Math.abs(bound.left) <= 1 && Math.abs(bound.top) <= 1
                && Math.abs(bound.right - canvasWidth()) <= 1 && Math.abs(bound.bottom - canvasHeight()) <= 1;
    }

    /**
     * Stretches the selected sticker, unturned, over the whole canvas.
     */
    public void scaleSelectStickerFull() {
        Sticker sticker = handlingSticker;
        if (sticker == null || sticker.getWidth() <= 0 || sticker.getHeight() <= 0) {
            return;
        }
        placeSticker(sticker, 0, 0, canvasWidth() * 1f / sticker.getWidth(), canvasHeight() * 1f / sticker.getHeight(), 0);
        invalidate();
    }

    /**
     * Back to the sticker's own size, unturned, in the middle of the canvas.
     */
    public void scaleSelectStickeOriginal() {
        Sticker sticker = handlingSticker;
        if (sticker == null) {
            return;
        }
        placeSticker(sticker, (canvasWidth() - sticker.getWidth()) / 2f, (canvasHeight() - sticker.getHeight()) / 2f, 1, 1, 0);
        invalidate();
    }

    //endregion

    //region ===================== multi choice =====================

    public void addChoiceSticker(@Nullable Sticker sticker) {
        if (sticker != null && !choiceStickers.contains(sticker)) {
            choiceStickers.add(sticker);
        }
        invalidate();
    }

    public void clearChoiceStickers() {
        choiceStickers.clear();
        invalidate();
    }

    /**
     * Clears every chosen sticker except keep.
     */
    public void clearChoiceStickers(@Nullable Sticker keep) {
        choiceStickers.retainAll(Collections.singletonList(keep));
        invalidate();
    }

    @NonNull
    public ArrayList<Sticker> getChoiceStickers() {
        return choiceStickers;
    }

    public boolean hasMultiChoiceStickers() {
        return choiceStickers.size() > 1;
    }

    /**
     * @return true when the sticker is chosen afterwards
     */
    public boolean toggleChoiceSticker(@Nullable Sticker sticker) {
        boolean chosen;
        if (choiceStickers.contains(sticker)) {
            choiceStickers.remove(sticker);
            chosen = false;
        } else {
            addChoiceSticker(sticker);
            chosen = sticker != null;
        }
        invalidate();
        return chosen;
    }

    /**
     * Deletes every chosen sticker, as one undo step.
     */
    public void removeChoiceStickers() {
        if (choiceStickers.isEmpty()) {
            return;
        }
        for (Sticker sticker : choiceStickers) {
            stickers.remove(sticker);
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
        }
        choiceStickers.clear();
        invalidate();
        saveStickersToHistory();
    }

    /**
     * In multi-choice mode a table selects several cells at once.
     */
    public void notifyChildChoiceModel(int choiceMode) {
        this.choiceMode = choiceMode;
        for (Sticker sticker : stickers) {
            if (sticker instanceof TableSticker) {
                ((TableSticker) sticker).setMultiChoiceModel(choiceMode == StickerHelper.ChoiceMode.MULTI);
            }
        }
        invalidate();
    }

    //endregion

    //region ===================== history =====================

    /**
     * Adds the current stickers as the newest undo step and drops any redo steps after the
     * current one.
     */
    public void saveStickersToHistory() {
        while (histories.size() > historyIndex + 1) {
            histories.remove(histories.size() - 1);
        }
        histories.add(cloneStickers(stickers));
        if (histories.size() > MAX_HISTORY) {
            histories.remove(0);
        }
        historyIndex = histories.size() - 1;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onSaveStickersToHistory();
        }
    }

    public void prevHistory() {
        if (historyIndex > 0) {
            historyIndex--;
            restoreHistory();
        }
    }

    public void nextHistory() {
        if (historyIndex < histories.size() - 1) {
            historyIndex++;
            restoreHistory();
        }
    }

    public boolean isFirstHistory() {
        return historyIndex <= 0;
    }

    public boolean isLatestHistory() {
        return historyIndex >= histories.size() - 1;
    }

    /**
     * Shows clones of the step, so later edits leave the step itself as it was.
     */
    private void restoreHistory() {
        stickers.clear();
        stickers.addAll(cloneStickers(histories.get(historyIndex)));
        choiceStickers.clear();
        handlingSticker = null;
        for (Sticker sticker : stickers) {
            sticker.setFoucsSticker(false);
            sticker.resetIncrementIndex(increaseIndex);
            if (sticker instanceof TableSticker) {
                ((TableSticker) sticker).setMultiChoiceModel(choiceMode == StickerHelper.ChoiceMode.MULTI);
            }
        }
        // The clones have their own Excel bindings, which the source must fill from now on.
        registerExcelBeans();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onPreviewHistoryChanged(historyIndex);
        }
        invalidate();
    }

    private List<Sticker> cloneStickers(List<Sticker> from) {
        List<Sticker> copies = new ArrayList<>();
        for (Sticker sticker : from) {
            try {
                copies.add(sticker.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return copies;
    }

    //endregion

    //region ===================== Excel and increment =====================

    /**
     * After a workbook is bound: stickers of a template saved with a bound column get it back
     * from their tags, and every bound sticker or table cell is handed to the Excel source, which
     * fills in the current row.
     */
    public void updateStickerExcelBean() {
        for (Sticker sticker : stickers) {
            Template.Info tag = sticker.getTag();
            if (!(sticker instanceof TableSticker) && !sticker.isExcelAvaliable() && tag != null && tag.bindColumnNum >= 0) {
                sticker.setBindColumnNum(tag.bindColumnNum);
                sticker.setBindColumnName(tag.bindColumnName);
            }
        }
        registerExcelBeans();
    }

    private void registerExcelBeans() {
        if (excelSourceManager == null) {
            return;
        }
        excelSourceManager.clearExcelBeanArrayList();
        for (Sticker sticker : stickers) {
            if (sticker instanceof TableSticker) {
                ((TableSticker) sticker).addExcelBean(excelSourceManager);
            } else if (sticker.isExcelAvaliable()) {
                excelSourceManager.addExcelBean(sticker.getExcelBean());
            }
        }
    }

    /**
     * Drops every sticker's Excel binding, e.g. after a workbook failed to bind.
     */
    public void clearStickerExcelBean() {
        for (Sticker sticker : stickers) {
            sticker.clearExcel();
        }
        if (excelSourceManager != null) {
            excelSourceManager.clearExcelBeanArrayList();
        }
    }

    /**
     * True when a printable sticker shows Excel data.
     */
    public boolean hasExcelDataPrint() {
        for (Sticker sticker : stickers) {
            if ((sticker.getTag() == null || sticker.getTag().printable) && sticker.isExcelAvaliable()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasIncrementPrint() {
        for (Sticker sticker : stickers) {
            if (sticker.hasIncrementPrint()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page shown, counted from 0; incrementing stickers add it times their step.
     */
    public int getIncreaseIndex() {
        return increaseIndex;
    }

    public void resetIncrement(int increaseIndex) {
        this.increaseIndex = increaseIndex;
        for (Sticker sticker : stickers) {
            sticker.resetIncrementIndex(increaseIndex);
        }
        invalidate();
    }

    public void navNextIncrement() {
        resetIncrement(increaseIndex + 1);
    }

    public void navPrevIncrement() {
        if (increaseIndex > 0) {
            resetIncrement(increaseIndex - 1);
        }
    }

    //endregion

    //region ===================== print images =====================

    /**
     * Writes the label as one JPEG for printing.
     */
    public void save(@NonNull File file) {
        CommonUtils.saveBitmap(createPrintBitmap(), file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes pages JPEGs, print_0.jpg to print_(pages-1).jpg, into dir. Page n shows the
     * increment n steps after the one on screen and the Excel row n rows further; both are put
     * back afterwards.
     */
    public void saveImages(String dir, int pages) {
        int startIndex = increaseIndex;
        boolean excel = excelSourceManager != null && excelSourceManager.isBindExcel();
        int startRow = excel ? excelSourceManager.getIndex() : 0;
        for (int page = 0; page < pages; page++) {
            resetIncrement(startIndex + page);
            if (excel) {
                excelSourceManager.moveIndex(startRow + page);
            }
            CommonUtils.saveBitmap(createPrintBitmap(), new File(dir, "print_" + page + ".jpg"), Bitmap.CompressFormat.JPEG);
        }
        resetIncrement(startIndex);
        if (excel) {
            excelSourceManager.moveIndex(startRow);
        }
    }

    /**
     * The label at the printer's resolution on white: printable stickers only, no selection
     * frame or icons, shifted by the print start point and mirrored in mirror mode.
     */
    private Bitmap createPrintBitmap() {
        float conversion = StickerHelper.getInstance().getConversion();
        float scale = conversion > 0 ? PRINT_DOTS_PER_MM / conversion : 1f;
        int width = Math.max(1, Math.round(canvasWidth() * scale));
        int height = Math.max(1, Math.round(canvasHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        canvas.translate(printStartPoint.x, printStartPoint.y);
        if (isMirrorModel) {
            canvas.scale(-1, 1, canvasWidth() / 2f, 0);
        }
        for (Sticker sticker : stickers) {
            if (sticker.getTag() != null && !sticker.getTag().printable) {
                continue;
            }
            Sticker printed = sticker;
            // A table draws its selected cells highlighted; its clone starts with none selected.
            if (sticker instanceof TableSticker) {
                try {
                    printed = sticker.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            printed.draw(canvas);
        }
        return bitmap;
    }

    //endregion
}
