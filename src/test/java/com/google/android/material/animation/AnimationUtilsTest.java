/*
 * Checks two parts of AnimationUtils. The first is lerp, whose fraction is not clamped, so values
 * outside 0 to 1 run on past either end. The second is the four shared interpolator constants:
 * each must be of the expected androidx or platform class and map 0 to 0 and 1 to 1 within 0.01.
 */
package com.google.android.material.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {

    @Test
    public void interpolatesLinearlyAndExtrapolatesOutsideZeroToOne() {
        // A quarter of the way from 10 to 20 is 10 + 0.25 × 10 = 12.5; the zero tolerance asks for
        // an exact float.
        assertEquals(12.5f, AnimationUtils.lerp(10, 20, 0.25f), 0f);
        assertEquals(10f, AnimationUtils.lerp(10, 20, 0f), 0f);
        // 1.5 gives 10 + 1.5 × 10 = 25, past the end, and -0.5 gives 10 - 0.5 × 10 = 5, before the
        // start.
        assertEquals(25f, AnimationUtils.lerp(10, 20, 1.5f), 0f);
        assertEquals(5f, AnimationUtils.lerp(10, 20, -0.5f), 0f);
    }

    @Test
    public void offersTheFourMaterialCurves() {
        assertTrue(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR instanceof FastOutSlowInInterpolator);
        assertTrue(AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR instanceof FastOutLinearInInterpolator);
        assertTrue(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR instanceof LinearOutSlowInInterpolator);
        assertTrue(AnimationUtils.DECELERATE_INTERPOLATOR instanceof DecelerateInterpolator);
        for (TimeInterpolator curve : new TimeInterpolator[] {AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR,
                AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR,
                AnimationUtils.DECELERATE_INTERPOLATOR}) {
            // The 0.01 margin lets a curve land near its endpoints rather than exactly on them.
            assertEquals(0f, curve.getInterpolation(0f), 0.01f);
            assertEquals(1f, curve.getInterpolation(1f), 0.01f);
        }
        // Fast out: past the middle at half time; fast in: behind it.
        assertTrue(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(0.5f) > 0.5f);
        assertTrue(AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR.getInterpolation(0.5f) < 0.5f);
        // LINEAR_OUT_SLOW_IN is held to the same ahead-of-halfway rule as FAST_OUT_SLOW_IN.
        assertTrue(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(0.5f) > 0.5f);
    }
}
