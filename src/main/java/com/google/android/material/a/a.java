package com.google.android.material.a;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class a {

    public static final TimeInterpolator a;
    public static final TimeInterpolator b;
    public static final TimeInterpolator c;
    public static final TimeInterpolator d;

    static {
        new LinearInterpolator();
        a = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
        b = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
        c = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
        d = new DecelerateInterpolator();
    }

    /**
     * Linear interpolation: fraction 0 gives startValue and 1 gives endValue, e.g. (10, 20, 0.25)
     * gives 12.5. Fractions outside 0..1 extrapolate.
     */
    public static float a(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

}
