/*
 * Produces a Y-axis 3D tilt for a view by using an android.graphics.Camera to build each frame's
 * matrix. The angle moves linearly from fromDegrees to toDegrees as interpolatedTime goes from 0
 * to 1. The Z translation also moves with time: it grows from 0 to depth when reverse is set and
 * shrinks from depth to 0 otherwise. The Camera is created in initialize, so that call must come
 * before any frame is applied.
 */
package com.TelsaTo.Browser;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Y축 3D 회전 에니메이션. **/
public class Flip3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerY;
    private final float centerX;
    private final float depth;
    private Camera camera;
    private final boolean reverse;

    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t){
        final float fromDegrees = this.fromDegrees;
        // Linear blend of the angle; for example, 10 to 0 at time 0.5 gives 5 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // With depth 10 at time 0.25, reverse gives 2.5 and non-reverse gives 7.5.
        float newDepth = reverse ?
                           depth * interpolatedTime : depth * (1.0f - interpolatedTime);
        camera.translate(0.0f, 0.0f, newDepth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The pre and post translations move the pivot from the view origin to (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
