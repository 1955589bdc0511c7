/*
 * Extends Matrix with a tracked rotation angle in degrees: each postRotate adds its degrees and
 * wraps the sum once, reset zeroes it, and the copy constructor and set(RotationMatrix) copy it
 * along with the values. Other inherited transforms leave the angle unchanged.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * 记录旋转角度的 Matrix
 */
public class RotationMatrix extends Matrix implements Serializable {

    /**
     * Sum of the postRotate angles, not read back from the matrix values, so it matches the drawn
     * turn only while turns go through postRotate.
     */
    private float rotationDegress = 0f;

    public RotationMatrix() {
        this.rotationDegress = 0f;
    }

    public RotationMatrix(RotationMatrix src) {
        super(src);
        this.rotationDegress = src.rotationDegress;
    }

    @Override
    public void reset() {
        super.reset();
        rotationDegress = 0f;
    }

    @Override
    public boolean postRotate(float degrees) {
        rotationDegress += degrees;
        // Wraps once into -360..360, for example 350 + 20 becomes 10.
        if (rotationDegress > 360f)
            rotationDegress = rotationDegress - 360f;
        if (rotationDegress < -360f)
            rotationDegress = rotationDegress + 360f;
        return super.postRotate(degrees);
    }

    @Override
    public boolean postRotate(float degrees, float px, float py) {
        rotationDegress += degrees;
        if (rotationDegress > 360f)
            rotationDegress = rotationDegress - 360f;
        // The pivot form keeps the angle in 0..360, for example -30 becomes 330.
        if (rotationDegress < 0f)
            rotationDegress = rotationDegress + 360f;

        return super.postRotate(degrees, px, py);
    }

    /**
     * This overload copies the angle too; a call on a plain Matrix argument reaches the inherited
     * set and keeps the old angle.
     */
    public void set(RotationMatrix src) {
        this.rotationDegress = src.rotationDegress;
        super.set(src);
    }

    public float getRotationDegress() {
        return rotationDegress;
    }
}
