/*
 * Checks under Robolectric that ViewAlphaCompat.setAlpha sets a plain view's alpha: after setting
 * 0.25, getAlpha must return exactly 0.25, with zero delta.
 */
package com.dorvafen.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAlphaCompatTest {

    @Test
    public void setsTheAlphaOfAView() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewAlphaCompat.setAlpha(view, 0.25f);
        assertEquals(0.25f, view.getAlpha(), 0f);
    }
}
