package com.google.android.material.a;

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
        assertEquals(12.5f, a.a(10, 20, 0.25f), 0f);
        assertEquals(10f, a.a(10, 20, 0f), 0f);
        assertEquals(25f, a.a(10, 20, 1.5f), 0f);
        assertEquals(5f, a.a(10, 20, -0.5f), 0f);
    }

    @Test
    public void offersTheFourMaterialCurves() {
        assertTrue(a.a instanceof FastOutSlowInInterpolator);
        assertTrue(a.b instanceof FastOutLinearInInterpolator);
        assertTrue(a.c instanceof LinearOutSlowInInterpolator);
        assertTrue(a.d instanceof DecelerateInterpolator);
        for (TimeInterpolator curve : new TimeInterpolator[] {a.a, a.b, a.c, a.d}) {
            assertEquals(0f, curve.getInterpolation(0f), 0.01f);
            assertEquals(1f, curve.getInterpolation(1f), 0.01f);
        }
        // Fast out: past the middle at half time; fast in: behind it.
        assertTrue(a.a.getInterpolation(0.5f) > 0.5f);
        assertTrue(a.b.getInterpolation(0.5f) < 0.5f);
        assertTrue(a.c.getInterpolation(0.5f) > 0.5f);
    }
}
