/*
 * A bitmap particle that starts anywhere in the bounds and falls at about twice its speed per
 * step, with a small sideways drift. After leaving the bounds it restarts at a random x on the top
 * edge. Positions are whole pixels and each step truncates toward zero. It keeps its bitmap and
 * drift for life, because reset does not choose them again, and it spins one degree per step about
 * the bitmap's top-left corner.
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

public class RibbleTopParticle extends Particle {
    private final float speed;
    private final Point position;
    private final RandomUtils randomUtils;
    private Bitmap bitmap;
    private BitmapsFactory factory;
    private Matrix matrix;
    private Rect mBounds;
    private float degree;
    private float accelerate;
    private boolean flag;
    private Context context;
    private int rotate = 0;


    RibbleTopParticle(RandomUtils randomUtils, BitmapsFactory factory, Point position, float degree, float speed, Rect bounds, Context c) {
        this.randomUtils = randomUtils;
        this.position = position;
        this.degree = degree;
        this.speed = speed;
        this.context = c;

        this.factory = factory;
        mBounds = bounds;
        initBitmap();
    }

    public static RibbleTopParticle generate(BitmapsFactory factory, Rect bounds, Context c) {
        RandomUtils randomUtils = new RandomUtils();
        return new RibbleTopParticle(randomUtils, factory
                , new Point(randomUtils.random(bounds.width()), randomUtils.random(bounds.height()))
                , (float) (Math.PI / 2) + (randomUtils.randomFloat(25) / 25) * 0.1f - 0.05f
                , DisplayUtils.dp2px(c, randomUtils.randomBetween(2, 4)) / 2
                , bounds
                , c);
    }

    /**
     * 复位
     */
    private void reset(int width) {

        int x = randomUtils.random(width);
        // -1 is the lowest y that inView still accepts, so a restarted particle counts as inside.
        int y = -1;
        position.x = x;
        position.y = y;
        degree = (float) (Math.PI / 2) + (randomUtils.randomFloat(25) / 25) * 0.1f - 0.05f;
    }

    /**
     * 检查是否透出边界
     */
    private void checkBounds() {

        // cos of an angle near pi/2 is at most about 0.05, so the drift mostly comes from
        // accelerate. After truncation, a total of 0.7 leaves a positive x unchanged, while -0.3
        // moves it one pixel left.
        int x = (int) (position.x + speed * Math.cos(degree) + accelerate);
        // With sin near 1 and speed 2, y grows by 4 per step, so a bounds height of 1000 is
        // crossed in about 250 steps.
        int y = (int) (position.y + (speed * Math.sin(degree)) * 2D);
        degree += randomUtils.randomBetween(-25, 25) / 10000f;

        position.set(x, y);
        // The test comes after the move, so a particle is never drawn outside; it jumps straight
        // back to the top.
        if (!inView(mBounds.width(), mBounds.height())) {
            reset(mBounds.width());
        }
    }

    private void initBitmap() {
        int index = (int) randomUtils.randomBetween(0, factory.getBitmapCount());
        matrix = new Matrix();
        bitmap = factory.getBitmap(index);
        // accelerate lies in [0, 1) and is set only when a bitmap is chosen, at construction or on
        // a null redraw, so reset keeps it.
        accelerate = randomUtils.randomBetween(0, 10) / 10f;
    }

    /**
     * 是否在可视范围
     */
    private boolean inView(int width, int height) {
        int x = position.x;
        int y = position.y;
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
        // rotate only increases, with no wrap; postRotate with no pivot turns about the bitmap's
        // top-left corner.
        rotate++;
        matrix.reset();
        matrix.postRotate(rotate);
        matrix.postTranslate(position.x, position.y);
    }
}
