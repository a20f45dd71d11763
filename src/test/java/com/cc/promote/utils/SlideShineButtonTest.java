/*
 * Checks that SlideShineButton moves its shine while attached to a window and stops once detached,
 * reading the private cycleNum field by reflection as its frame counter. The sleeps let real time
 * pass for the button's timing before the looper runs.
 */
package com.cc.promote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SlideShineButtonTest {

    /**
     * cycleNum is private, so it is read by reflection; renaming the field breaks this test.
     */
    private static int frame(SlideShineButton button) throws Exception {
        Field field = SlideShineButton.class.getDeclaredField("cycleNum");
        field.setAccessible(true);
        return field.getInt(button);
    }

    @Test
    public void shineMovesWhileAttachedAndStopsWhenDetached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        SlideShineButton button = new SlideShineButton(activity);
        layout.addView(button);
        int start = frame(button);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNotEquals(start, frame(button));

        final Shader[] shaders = new Shader[1];
        // A canvas that keeps the shader of the last drawPaint call; a shader shows the shine is
        // painted.
        button.draw(new Canvas() {
            @Override
            public void drawPaint(Paint paint) {
                shaders[0] = paint.getShader();
            }
        });
        assertNotEquals(null, shaders[0]);

        layout.removeView(button);
        // A step already pending at removal may still run, so the counter is read after one wait
        // and compared after a second.
        Thread.sleep(350);
        int stopped = frame(button);
        Thread.sleep(350);
        assertEquals(stopped, frame(button));
    }
}
