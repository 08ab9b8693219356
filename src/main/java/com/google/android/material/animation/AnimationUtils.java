/*
 * Creates four interpolator instances once, when the class loads, and offers a plain linear
 * interpolation helper. Callers share these constants instead of building a new interpolator for
 * each animation.
 */
package com.google.android.material.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimationUtils {

    /**
     * Each constant is a single shared instance. All four are assigned in the static block below
     * rather than where they are declared.
     */
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR;
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator DECELERATE_INTERPOLATOR;

    static {
        FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
        FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
        LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
        DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    }

    /**
     * Linear interpolation: fraction 0 gives startValue and 1 gives endValue, e.g. (10, 20, 0.25)
     * gives 12.5. Fractions outside 0..1 extrapolate.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        // Only the span is scaled, so fraction 0 returns startValue exactly; fraction 1 may differ
        // from endValue by float rounding.
        return startValue + (fraction * (endValue - startValue));
    }

}
