/*
 * Abstract base for a drawable sticker: subclasses supply the size, drawable and drawing, and this
 * class keeps the state they share. That state is a RotationMatrix from local coordinates
 * (0..width, 0..height) to view coordinates, flip flags, a print flag, an Excel column binding and
 * a Template.Info tag. Geometry helpers first build corners or rects in local space from
 * getWidth/getHeight and the flip flags, then map them through the matrix. contains() un-rotates
 * the mapped corners and the touch point before testing. Several helpers reuse scratch arrays held
 * in fields. clone gives each copy its own mutable state.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvelin.android.bean.StickerExcelBean;
import com.welvelin.android.bean.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * 一个用于显示的基础抽象类，它能通过触摸, 旋转, 缩放.
 * 用于被需要使用 StickerView 的子类继承
 */
public abstract class Sticker implements Cloneable{

  /**
   * Each value is a distinct bit (1, 2, 4, 8, 16), so positions can be ORed together; SOURCE
   * retention means the annotation is dropped after compilation.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Position{
    //左
    int LEFT=0X00000004;
    //上
    int TOP = 0x00000002;
    //右
    int RIGHT = 0x00000008;
    //下
    int BOTTOM = 0x00000010;
    //中间
    int CENTER= 0x00000001;
  }

  /**
   * setTag turns this paint into a red stroke; clone gives each copy its own Paint so style
   * changes do not leak between copies.
   */
  public Paint testPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * 在画布上绘制 Sticker 时
   * @param canvas 画布，当前贴纸的整体绘制范围
   */
  public abstract void draw(@NonNull Canvas canvas);

  /**
   * 决定这个 Sticker 是否应该被派发触控事件
   *
   * @param x          触摸点x
   * @param y          触摸点y
   * @return 如果已经处理返回true 如果没有处理返回false
   */
  public boolean onTouch(float x,float y){
    //Sticker默认返回false,因为其本身没有直接的触屏事件
    return false;
  }

  /**
   * 当双击touch时
   *
   * @param x          触摸点x
   * @param y          触摸点y
   * @return 如果已经处理返回true 如果没有处理返回false
   */
  public boolean onDoubleTapped(float x,float y){
    //Sticker默认返回false,因为其本身没有直接的触屏事件
    return false;
  }

  /**
   * 是否允许自由缩放
   * @return 默认为true
   */
  public boolean isFreeZoomEnable(){
    return true;
  }

  /**
   * 是否有递增打印功能,默认为false,为true的时候请务必重写 increaseIndex 变量,
   * 用于递增各种文字数字控件的文本.同时请如实实现 resetIncrementIndex 方法
   * @return 默认为false
   */
  public boolean hasIncrementPrint(){
    return false;
  }

  /**
   * 此方法在模板控件递增打印进行轮询打印的时候进行调用.
   */
  public void resetIncrementIndex(int increase){
    
  }

  /**
   * Copied by clone; subclasses that return true from hasIncrementPrint keep their counter here.
   */
  protected int increaseIndex=0; //<这个变量主要用于递增打印的控件

  public Template.Info getTag() {
    return tag;
  }

  /**
   * Besides storing the tag, each call restyles testPaint; returns this for chaining.
   */
  public Sticker setTag(Template.Info tag) {
    testPaint.setColor(Color.RED);
    testPaint.setStyle(Paint.Style.STROKE);
    this.tag = tag;
    return this;
  }

  /**
   * The bind-column setters write into this object, so it must be set before they are called.
   */
  protected Template.Info tag;

	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values, e.g. density 2.0
	 * and 10.3dp give 20.6 + 0.5 = 21.1, which becomes 21.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in reverse, e.g. density 3.0 and 100px give 33.33 + 0.5, which becomes 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

  /**
   * @return 此控件用于绘图时的宽度
   */
  public abstract int getWidth();
  /**
   * @return 此控件用于绘图时的高度
   */
  public abstract int getHeight();

  /**
   * Defaults to false; copied by clone.
   */
  private boolean print;//此控件是否会被打印


  /**
   * 释放自身占用的资源,以方便gc的收集
   */
  public void release() {
  }


  public boolean isPrint(){
    return print;
  }

  public void setPrint(boolean print){
    this.print=print;
  }

  /**
   * Set only through setMidPoint and not derived from the matrix; getMidPoint returns this same
   * object, so callers that modify it change the sticker's value.
   */
  private PointF midPoint = new PointF();

  public PointF getMidPoint() {
    return midPoint;
  }

  public void setMidPoint(float x, float y) {
    midPoint.x = x;
    midPoint.y = y;
  }

  /**
   * @param drawable 贴纸的drawable
   */
  public abstract Sticker setDrawable(@NonNull Drawable drawable);

  public abstract @NonNull Drawable getDrawable();

  public abstract @NonNull Sticker setAlpha(@IntRange(from = 0, to = 255) int alpha);

  /**
   * 返回当前Matrix中的贴片缩放值。
   *
   * @param matrix 此贴纸目前的Matrix
   * @return 当前缩放值
   */
  public float getMatrixScale(@NonNull RotationMatrix matrix) {
    // Length of the matrix's first column, sqrt(MSCALE_X² + MSKEW_Y²), which under rotation plus
    // scale is the x scale at any angle, e.g. scale 2 rotated 90° gives MSCALE_X 0 and MSKEW_Y 2,
    // so the result is 2.
    return (float)
      Math.sqrt(
        Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
  }

  /**
   * 返回当前Matrix中的贴片被宽伸缩的实际值。
   *
   * @param matrix 此贴纸目前的Matrix
   * @return 当前缩放值
   */
  public float getMatrixScaleX(@NonNull RotationMatrix matrix) {
    // Delegates to getMatrixScale, so the x scale uses the same first-column formula.
    return getMatrixScale(matrix);
  }

  /**
   * 返回当前Matrix中的贴片被长伸缩的实际值。
   *
   * @param matrix 此贴纸目前的Matrix
   * @return 当前缩放值
   */
  public float getMatrixScaleY(@NonNull RotationMatrix matrix) {
    // Uses the other column, sqrt(MSCALE_Y² + MSKEW_X²); it differs from the x scale only when the
    // two axes are scaled differently.
    return (float) Math
      .sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_Y), 2) + Math.pow(
        getMatrixValue(matrix, Matrix.MSKEW_X), 2));
  }

  public float getCurrentScale() {
    return getMatrixScale(matrix);
  }

  public float getCurrentAngle() {
    return getMatrixAngle(matrix);
  }

  public float getMatrixAngle(@NonNull RotationMatrix matrix) {
    // For rotation θ with scale s, MSKEW_X is -s·sinθ and MSCALE_X is s·cosθ, so negating atan2
    // gives θ back, e.g. 30° gives 30; results fall in -180..180.
    return (float) Math.toDegrees(-Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)));
  }

  /**
   * 获取当前matrix操作之后的宽度
   * @return 经过matrix缩放之后的宽度
   */
  public float getCurrentWidth() {
    // Scaled size, e.g. width 100 with an x scale of 1.5 gives 150.
    return getMatrixScaleX(matrix)*getWidth();
  }

  public float getCurrentHeight() {
    return getMatrixScaleY(matrix)*getHeight();
  }

  public float getMatrixValue(@NonNull RotationMatrix matrix, @IntRange(from = 0, to = 9) int valueIndex) {
    // Reads all nine values into the shared matrixValues array, then picks one; an index outside
    // 0..8 throws.
    matrix.getValues(matrixValues);
    return matrixValues[valueIndex];
  }

  public boolean contains(float x, float y) {
    return contains(new float[]{x, y});
  }

  /**
   * Rotating both the mapped corners and the point by the negative current angle makes the
   * sticker's box axis-aligned, so a plain rect test gives the same answer as a rotated test. The
   * call overwrites the shared scratch fields.
   */
  public boolean contains(@NonNull float[] point) {
    RotationMatrix tempMatrix = new RotationMatrix();
    tempMatrix.setRotate(-getCurrentAngle());
    getBoundPoints(boundPoints);
    getMappedPoints(mappedBounds, boundPoints);
    tempMatrix.mapPoints(unrotatedWrapperCorner, mappedBounds);
    tempMatrix.mapPoints(unrotatedPoint, point);
    StickerUtils.trapToRect(trappedRect, unrotatedWrapperCorner);
    return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
  }

  /**
   * Scratch buffers reused by getMatrixValue and contains so hit tests do not allocate; clone
   * copies them so copies never share them.
   */
  private float[] matrixValues = new float[9];
  private float[] unrotatedWrapperCorner = new float[8];
  private float[] unrotatedPoint = new float[2];
  private float[] boundPoints = new float[8];
  private float[] mappedBounds = new float[8];
  private RectF trappedRect = new RectF();

  public @NonNull RotationMatrix getMatrix() {
    return matrix;
  }

  @NonNull
  public Sticker setMatrix(@Nullable RotationMatrix matrix) {
    // Copies the values into the sticker's own matrix rather than keeping the caller's object.
    this.matrix.set(matrix);
    return this;
  }

  public boolean isFlippedHorizontally() {
    return isFlippedHorizontally;
  }

  public @NonNull Sticker setFlippedHorizontally(boolean flippedHorizontally) {
    isFlippedHorizontally = flippedHorizontally;
    return this;
  }

  public boolean isFlippedVertically() {
    return isFlippedVertically;
  }

  public @NonNull Sticker setFlippedVertically(boolean flippedVertically) {
    isFlippedVertically = flippedVertically;
    return this;
  }

  /**
   * Every getMapped*, getCurrent* and contains call reads this transform.
   */
  private RotationMatrix matrix = new RotationMatrix();

  /**
   * The flip flags only reorder the corners in getBoundPoints; they do not change the matrix.
   */
  private boolean isFlippedHorizontally;
  private boolean isFlippedVertically;


  /**
   * Holds the Excel binding; the column name and number setters mirror their values into tag.
   */
  private StickerExcelBean excelBean=new StickerExcelBean();

  public String getBindColumnName() {
    return excelBean.getBindColumnName();
  }

  public void setBindColumnName(String bindColumnName) {
    excelBean.setBindColumnName(bindColumnName);
    // Dereferences tag, so a sticker without a tag throws here.
    tag.bindColumnName=bindColumnName;
  }

  /**
   * @return 当前绑定的Excel列序号
   */
  public int getBindColumnNum() {
    return excelBean.getBindColumnNum();
  }

  public void setBindColumnNum(int bindColumnNum) {
    excelBean.setBindColumnNum(bindColumnNum);
    // Dereferences tag, so a sticker without a tag throws here.
    tag.bindColumnNum=bindColumnNum;
  }

  public String getExcelDisplay() {
    return excelBean.getDisplay();
  }

  public void setExcelDisplay(String display) {
    excelBean.setDisplay(display);
  }

  public boolean isExcelAvaliable() {
    return excelBean.isAvaliable();
  }

  public void clearExcel() {
    excelBean.clear();
  }

  public StickerExcelBean getExcelBean() {
    return excelBean;
  }

  /**
   * Copied by clone.
   */
  private boolean isFoucsSticker = false;

  public boolean isFoucsSticker() {
    return isFoucsSticker;
  }

  public void setFoucsSticker(boolean foucsSticker) {
    isFoucsSticker = foucsSticker;
  }




  /**
   * 获取当前贴纸在自身旋转角度的变化时最原始的范围
   * @return
   * 该范围的值其实直接为本身的宽度和高度 如 width=100，height=50 则返回 [0,0,100,0,0,50,100,50]
   */
  public float[] getBoundPoints() {
    float[] dst = new float[8];
    getBoundPoints(dst);
    return dst;
  }

  /**
   * 获取当前贴纸在自身旋转角度的变化时最原始的范围
   * @param dst
   * 该范围的值其实直接为本身的宽度和高度 如 width=100，height=50 则为 [0,0,100,0,0,50,100,50]
   */
  public void getBoundPoints(@NonNull float[] dst) {
    // dst must hold at least 8 values, as four x,y pairs ordered top-left, top-right, bottom-left,
    // bottom-right of the drawn image; flipping swaps which edge each pair sits on. For width 100
    // and height 50, a horizontal flip gives [100,0,0,0,100,50,0,50] and both flips give
    // [100,50,0,50,100,0,0,0].
    if (isFlippedHorizontally) {
      if (isFlippedVertically) {
        dst[0] = getWidth();
        dst[1] = getHeight();
        dst[2] = 0;
        dst[3] = getHeight();
        dst[4] = getWidth();
        dst[5] = 0;
        dst[6] = 0;
        dst[7] = 0;
      } else {
        dst[0] = getWidth();
        dst[1] = 0;
        dst[2] = 0;
        dst[3] = 0;
        dst[4] = getWidth();
        dst[5] = getHeight();
        dst[6] = 0;
        dst[7] = getHeight();
      }
    } else {
      if (isFlippedVertically) {
        dst[0] = 0;
        dst[1] = getHeight();
        dst[2] = getWidth();
        dst[3] = getHeight();
        dst[4] = 0;
        dst[5] = 0;
        dst[6] = getWidth();
        dst[7] = 0;
      } else {
        dst[0] = 0;
        dst[1] = 0;
        dst[2] = getWidth();
        dst[3] = 0;
        dst[4] = 0;
        dst[5] = getHeight();
        dst[6] = getWidth();
        dst[7] = getHeight();
      }
    }
  }

  /**
   * Like getBoundPoints, with every corner moved inward by offsetX and offsetY, so stroked
   * stickers keep their border inside their bounds.
   * @param dst at least 8 values; width 100, height 50 and offsets 4 give [4,4,96,4,4,46,96,46]
   */
  public void getBoundPointsWithOffset(@NonNull float[] dst, float offsetX, float offsetY) {
    getBoundPoints(dst);
    // Each coordinate is either 0 or the full size, flipped or not, so moving it toward the
    // other edge insets every corner.
    for (int i = 0; i < 8; i += 2) {
      // With width 0, both x values are 0 and move by +offsetX.
      dst[i] += dst[i] == 0 ? offsetX : -offsetX;
      dst[i + 1] += dst[i + 1] == 0 ? offsetY : -offsetY;
    }
  }

  /**
   * 获取当前贴纸在matrix操作之后的范围
   */
  public @NonNull
  float[] getMappedBoundPoints() {
    // Allocates new arrays on each call; the overloads that take dst avoid this.
    float[] dst = new float[8];
    getMappedPoints(dst, getBoundPoints());
    return dst;
  }

  /**
   * 通过BoundPoints获取当前贴纸在matrix操作之后的范围
   * @param dst 生成之后的范围
   * @param src BoundPoints
   */
  public void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
    getMappedPoints(matrix, dst, src);
  }

  /**
   * 通过BoundPoints和matrix获取当前贴纸在matrix操作之后的范围
   * @param dst 生成之后的范围
   * @param matrix 指定matrix
   * @param src BoundPoints
   */
  public void getMappedPoints(RotationMatrix matrix,@NonNull float[] dst, @NonNull float[] src) {
    // src and dst are read as x,y pairs.
    matrix.mapPoints(dst, src);
  }


  /**
   * 通过BoundPoints获取当前贴纸在matrix操作之后的范围
   * @param src BoundPoints
   * @return src经过matrix映射之后生成的新Points
   */
  public @NonNull float[] getMappedPoints( @NonNull float[] src) {
    // dst has the same length as src, so src should hold whole x,y pairs.
    float[] dst = new float[src.length];
    matrix.mapPoints(dst, src);
    return dst;
  }

  public @NonNull RectF getBound() {
    RectF dst = new RectF();
    getBound(dst);
    return dst;
  }

  public void getBound(@NonNull RectF dst) {
    // Local, unmapped rect; the flip flags do not affect it.
    dst.set(0, 0, getWidth(), getHeight());
  }

  public @NonNull RectF getMappedBound() {
    RectF dst = new RectF();
    getMappedBound(dst, getBound());
    return dst;
  }

  public void getMappedBound(@NonNull RectF dst, @NonNull RectF src) {
    // Maps src through the sticker's matrix into dst.
    matrix.mapRect(dst, src);
  }

  public @NonNull PointF getCenterPoint() {
    PointF dst = new PointF();
    getCenterPoint(dst);
    return dst;
  }

  public void getCenterPoint(@NonNull PointF dst) {
    // 1F forces float division, so width 101 gives 50.5 instead of 50.
    dst.set(1F * getWidth() / 2, 1F * getHeight() / 2);
  }

  /**
   * 获取当前贴纸在matrix操作之后的中点坐标
   */
  public @NonNull PointF getMappedCenterPoint() {
    // The center found here is recomputed by the overload, which then maps it.
    PointF dst = getCenterPoint();
    getMappedCenterPoint(dst, new float[2], new float[2]);
    return dst;
  }

  /**
   * point and tmp are caller buffers of at least 2 floats; tmp holds the local center and point
   * receives the mapped one. With a translation of (10,20) and size 100x50, the center (50,25)
   * becomes (60,45).
   */
  public void getMappedCenterPoint(@NonNull PointF dst, @NonNull float[] point, @NonNull float[] tmp) {
    getCenterPoint(dst);
    tmp[0] = dst.x;
    tmp[1] = dst.y;
    getMappedPoints(point, tmp);
    dst.set(point[0], point[1]);
  }

  /**
   * Round-trips obj through Java serialization, so obj and everything it references must be
   * Serializable, otherwise writeObject throws NotSerializableException, an IOException; a null
   * obj comes back as null.
   */
  public Object deepCloneObject(Object obj) throws IOException, ClassNotFoundException {
    // 将对象写到流里
    ByteArrayOutputStream bo=new ByteArrayOutputStream();
    ObjectOutputStream oo=new ObjectOutputStream(bo);
    oo.writeObject(obj);
    // 从流里读出来
    ByteArrayInputStream bi=new ByteArrayInputStream(bo.toByteArray());
    ObjectInputStream oi=new ObjectInputStream(bi);
    return(oi.readObject());
  }

  @Override
  protected Sticker clone() throws CloneNotSupportedException {
    // super.clone copies fields shallowly, so each mutable field is replaced below with its own
    // copy to keep edits on the copy from reaching the original.
    Sticker sticker = (Sticker) super.clone();
    sticker.testPaint=new Paint(testPaint);
    sticker.print = print;
    sticker.matrixValues = Arrays.copyOf(this.matrixValues,this.matrixValues.length);
    sticker.unrotatedWrapperCorner =Arrays.copyOf(this.unrotatedWrapperCorner,this.unrotatedWrapperCorner.length);
    sticker.unrotatedPoint = Arrays.copyOf(this.unrotatedPoint,this.unrotatedPoint.length);
    sticker.boundPoints = Arrays.copyOf(this.boundPoints,this.boundPoints.length);
    sticker.mappedBounds = Arrays.copyOf(this.mappedBounds,this.mappedBounds.length);
    sticker.trappedRect = new RectF(this.trappedRect);
    sticker.midPoint = new PointF(this.midPoint.x, this.midPoint.y);
    sticker.matrix =new RotationMatrix(this.matrix);
    sticker.isFlippedHorizontally = this.isFlippedHorizontally;
    sticker.isFlippedVertically = this.isFlippedVertically;
    sticker.excelBean=new StickerExcelBean(this.excelBean);
    sticker.isFoucsSticker = this.isFoucsSticker;
    sticker.increaseIndex = this.increaseIndex;
    // Assigned before the deep copy so that if serialization fails, the copy keeps sharing the
    // original tag instead of having none.
    sticker.tag=this.tag;
    try {
      sticker.tag= (Template.Info) deepCloneObject(this.tag);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return sticker;
  }
}
