/*
 * A view Animation that rotates around the X axis, with the pivot at the centre point given to the
 * constructor, for 800 ms by default. A forward animation turns from 0 to 180 degrees and a
 * backward one from 360 to 180. Past the halfway point 180 is subtracted, so the view ends flat at
 * 0 rather than mirrored. On each frame, an optional listener receives the time and view before
 * the matrix is built. The Camera is created in initialize, which the framework calls before any
 * frame.
 */
package com.quarivio.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    /**
     * 动画接口
     */
    private OnInterpolatedTimeListener listener;
    private View animView;
    public static final boolean FLAG_FALSE_A = false;
    public static final boolean FLAG_TRUE_B = true;
    public static final boolean FLAG_FALSE_C = false;
    /**
     * Zero, so the depth term below never moves the view.
     */
    public static final float DEPTH_Z = 0;
    public static final long DEFAULT_DURATION = 800;

    private final float centerX;
    private final float centerY;
    /**
     * Chooses the 0→180 or the 360→180 sweep.
     */
    private final boolean isForward;
    private Camera camera;

    public FlipAnimation(float cX, float cY, boolean forward) {
        this.centerX = cX;
        this.centerY = cY;
        this.isForward = forward;
        setDuration(DEFAULT_DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    /**
     * 动画接口
     */
    public void setInterpolatedTimeListener(OnInterpolatedTimeListener listener, View animView) {
        this.listener = listener;
        this.animView = animView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {

        /**
         * 动画接口实现
         */
        if (listener != null && animView != null) {
            listener.interpolatedTime(interpolatedTime, animView);
        }

        float fromDegrees = 0;
        float toDegrees = 0;

        // Forward at t 0.25 gives 45 degrees; at t 0.75 it gives 135, which becomes -45 after the
        // flip below. Backward at t 0.75 gives 225, which becomes 45.
        if (isForward) {
            fromDegrees = 0;
            toDegrees = 180;
        } else if (!isForward) {
            fromDegrees = 360;
            toDegrees = 180;
        }

        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        float centerY = this.centerY;
        float centerX = this.centerX;
        boolean reverse = interpolatedTime > 0.5f;

        if (reverse) {
            degrees -= 180;
        }

        // Depth follows a triangle that peaks at t = 0.5 at half of DEPTH_Z. At 0, the view
        // stays in its plane.
        float depthZ = DEPTH_Z;
        depthZ *= ((0.5f - Math.abs(interpolatedTime - 0.5f)));

        Matrix matrix = transformation.getMatrix();

        // save and restore keep each frame's translate and rotate from adding onto the camera
        // state of earlier frames.
        camera.save();
        camera.translate(0, 0, depthZ);
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // 以中心点为轴旋转
        matrix.preTranslate(-centerX, -centerY);
        // Together with preTranslate, this moves the pivot to the origin before the rotation and
        // back after it, so the view turns about its centre.
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * 动画接口
     */
    public interface OnInterpolatedTimeListener {
        /**
         * Called on every frame with t running from 0 to 1, before that frame's matrix is built,
         * for example to swap content at t 0.5.
         */
        void interpolatedTime(float interpolatedTime, View animView);
    }

}
