/*
 * Checks the particle effects and their bitmaps. Three factories feed ParticleAnimators on a
 * ParticlesView, which moves particles on main-looper ticks and draws each particle's bitmap with
 * a matrix. kept wraps a factory to collect the particles it makes, and drawn replays the view
 * into a canvas that records each draw matrix, so motion shows as changed matrix values. The
 * bitmap factories decode drawables and recycle them on destroy.
 */
package com.cc.promote.effects.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cc.promote.R;
import com.cc.promote.effects.BitmapsFactory;
import com.cc.promote.effects.ParticaleBitmapFactory;
import com.cc.promote.effects.ParticleAnimator;
import com.cc.promote.effects.ParticlesView;
import com.cc.promote.effects.factory.BubbleParticleFactory;
import com.cc.promote.effects.factory.ParticleFactory;
import com.cc.promote.effects.factory.RibbleBottomParticleFactory;
import com.cc.promote.effects.factory.RibbleTopParticleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticlesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled through the kept wrappers, across all three factories.
     */
    private final List<Particle> particles = new ArrayList<>();

    /** Keeps the particles a factory makes, so the test can follow them. */
    private ParticleFactory kept(final ParticleFactory factory) {
        return new ParticleFactory() {
            public Particle[] generateParticle(Rect bounds) {
                // Delegates and records what was made; destroy also delegates, so destroying the
                // view still reaches the wrapped factory.
                Particle[] made = factory.generateParticle(bounds);
                particles.addAll(List.of(made));
                return made;
            }

            public void destroy() {
                factory.destroy();
            }
        };
    }

    @Test
    public void particlesMoveOnEachTickAndDraw() {
        BitmapsFactory bitmaps = new BitmapsFactory(activity, new int[] {R.drawable.q4, R.drawable.q5, R.drawable.q6});
        Rect bounds = new Rect(0, 0, 400, 900);
        ParticlesView view = new ParticlesView(activity);
        // Starting with no animator added throws.
        assertThrows(IllegalStateException.class, view::start);
        view.addAnimator(new ParticleAnimator(kept(new BubbleParticleFactory(activity, bitmaps)), bounds, new Paint()));
        view.addAnimator(new ParticleAnimator(kept(new RibbleTopParticleFactory(activity, bitmaps)), bounds, new Paint()));
        view.addAnimator(new ParticleAnimator(kept(new RibbleBottomParticleFactory(activity, bitmaps)), bounds, new Paint()));
        // Bubble 15, top 25 and bottom 8 particles, all made when each animator is created.
        assertEquals(15 + 25 + 8, particles.size());
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // attach2View adds the view to the given layout.
        view.attach2View(layout);
        assertSame(layout, view.getParent());

        view.start();
        ticks(4);
        List<String> moved = drawn(view);
        // One bitmap draw per particle in each frame.
        assertEquals(particles.size(), moved.size());
        ticks(4);
        List<String> movedOn = drawn(view);
        assertNotEquals(moved, movedOn);

        // After stop, further ticks leave every matrix as it was.
        view.stop();
        ticks(4);
        assertEquals(movedOn, drawn(view));

        Bitmap first = bitmaps.getBitmap(0);
        view.destroy();
        // Destroying the view reaches the bitmap factory, which recycles its bitmaps and empties
        // its list.
        assertTrue(first.isRecycled());
        assertEquals(0, bitmaps.getBitmapCount());
    }

    /**
     * Runs the main looper's next tasks one by one: idling it for a span would run the
     * animators' frames to their end at once.
     */
    private static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // runOneTask runs a single queued task, i.e. one frame step.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Where the view draws each particle's bitmap. */
    private static List<String> drawn(ParticlesView view) {
        final List<String> places = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                // The 3x3 matrix as nine floats, turned into a string so whole frames compare by
                // value.
                float[] values = new float[9];
                matrix.getValues(values);
                places.add(Arrays.toString(values));
            }
        });
        return places;
    }

    @Test
    public void bitmapFactoriesDecodeAndRefuseAnEmptyList() {
        ParticaleBitmapFactory particale = new ParticaleBitmapFactory(activity);
        // ParticaleBitmapFactory decodes its own set of 22 bitmaps, so 21 is the last index.
        assertEquals(22, particale.getBitmapCount());
        Bitmap bitmap = particale.getBitmap(21);
        particale.destroy();
        assertTrue(bitmap.isRecycled());

        BitmapsFactory bitmaps = new BitmapsFactory(activity, new int[] {R.drawable.q7});
        // An empty id array is refused, and the bitmap loaded before stays in place, not recycled.
        assertThrows(IllegalStateException.class, () -> bitmaps.setBitmaps(new int[0]));
        assertEquals(1, bitmaps.getBitmapCount());
        assertFalse(bitmaps.getBitmap(0).isRecycled());
    }
}
