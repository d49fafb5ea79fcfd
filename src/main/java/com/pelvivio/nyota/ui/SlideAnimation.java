/*
 * Grows or shrinks a view's height each frame by rewriting its layout params. view and both
 * heights must be set before the animation starts.
 */
package com.pelvivio.nyota.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideAnimation extends Animation {
    public View view;
    public int targetHeight;
    public int startingHeight;

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Linear blend: going from 100 to 300 at time 0.5 gives 200.
        layoutParams.height = startingHeight + (int) ((float )(targetHeight - startingHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
