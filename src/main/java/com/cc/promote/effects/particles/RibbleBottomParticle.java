/*
 * A bitmap particle launched from the bottom edge of the middle part of the bounds that drifts
 * left while rising. Its climb slows each step until it falls back, leaves through the bottom and
 * is reset to a new x at the same height. Positions are whole pixels, and each step truncates
 * toward zero, so fractional moves are lost. It spins one degree per step about the bitmap's
 * top-left corner, opposite to the top particle.
 */
package com.cc.promote.effects.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapsFactory;
import com.cc.promote.effects.RandomUtils;
import com.cc.promote.utils.DisplayUtils;

public class RibbleBottomParticle extends Particle {
    private final float speedX;
    private final Point position;
    private final RandomUtils randomUtils;
    private Bitmap bitmap;
    private BitmapsFactory factory;
    private Matrix matrix;
    private Rect mBounds;
    private float degree;
    private float deltaY = 0;
    private Context context;
    private int originY;
    private int rotate = 0;


    RibbleBottomParticle(RandomUtils randomUtils, BitmapsFactory factory, Point position, float degree, float speedX, Rect bounds, Context c) {
        this.randomUtils = randomUtils;
        this.position = position;
        this.degree = degree;
        this.speedX = speedX;
        this.context = c;
        // originY keeps the spawn height, the bottom edge when built by generate, so reset can
        // return the particle there.
        originY = position.y;

        this.factory = factory;
        mBounds = bounds;
        initBitmap();
    }

    /**
     * x lies in [0.2, 0.8) of the width: for width 1000, random 500 gives 300 + 200 = 500. The
     * angle is pi/2 plus or minus 0.05 rad.
     */
    public static RibbleBottomParticle generate(BitmapsFactory factory, Rect bounds, Context c) {
        RandomUtils randomUtils = new RandomUtils();
        return new RibbleBottomParticle(randomUtils, factory
                , new Point((int) (0.6 * randomUtils.random(bounds.width()) + 0.2 * bounds.width()), bounds.height())
                , (float) (Math.PI / 2) + (randomUtils.randomFloat(25) / 25) * 0.1f - 0.05f
                , DisplayUtils.dp2px(c, randomUtils.randomBetween(2, 4)) / 2
                , bounds
                , c);
    }

    /**
     * 复位
     */
    private void reset(int width) {

        int x = (int) (0.6 * randomUtils.random(width) + 0.2 * width);
        int y = originY;
        position.x = x;
        position.y = y;
        // Zeroing deltaY restores the full upward speed for the new flight; the bitmap is picked
        // again too.
        deltaY = 0;
        initBitmap();
        degree = (float) (Math.PI / 2) + (randomUtils.randomFloat(25) / 25) * 0.1f - 0.05f;
    }

    /**
     * 检查是否透出边界
     */
    private void checkBounds() {

        int x = (int) (position.x - speedX * 0.6);
        // With sin near 1, speedX 3 and deltaY 0, y drops by 4.5, truncated from 995.5 to 995 when
        // starting at 1000. deltaY grows 0.02 per step, so the climb stops once 1.5 times deltaY
        // squared reaches 3, after about 71 steps, and the particle then falls.
        int y = (int) (position.y - (Math.sin(degree) * speedX - deltaY * 1.5 * deltaY) * 1.5);
        // The angle wanders by at most 0.0025 rad per step.
        degree += randomUtils.randomBetween(-25, 25) / 10000f;

        position.set(x, y);
        deltaY += 0.02f;
        // The test comes after the move, so the first step from y equal to height rises back
        // inside the bounds before it is checked.
        if (!inView(mBounds.width(), mBounds.height())) {
            reset(mBounds.width());
        }
    }

    private void initBitmap() {
        // Truncation gives 0..count-1; an empty set makes getBitmap throw.
        int index = (int) randomUtils.randomBetween(0, factory.getBitmapCount());
        matrix = new Matrix();
        bitmap = factory.getBitmap(index);
    }

    /**
     * 是否在可视范围
     */
    private boolean inView(int width, int height) {
        int x = position.x;
        int y = position.y;
        // The bottom edge is exclusive, so a particle falling back to the spawn height counts as
        // outside and is reset.
        return x >= -1 && x <= width && y >= -1 && y < height;
    }


    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            initBitmap();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public void calculate(float v) {
        checkBounds();
        matrix.reset();
        // rotate only decreases, with no wrap, and postRotate with no pivot turns about the
        // bitmap's top-left corner.
        rotate--;
        matrix.postRotate(rotate);
        matrix.postTranslate(position.x, position.y);
    }
}
