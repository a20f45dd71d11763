/*
 * A bitmap bubble that starts near the left edge, at a random height in the middle-to-lower part
 * of the bounds, and moves right at a fixed pace while spinning. Its vertical motion bends upward
 * and speeds up. Each calculate call first re-rolls a bubble that has left the bounds, then moves
 * it and rebuilds the matrix that draw paints with. Bitmaps are chosen from the shared set by
 * random index, so several bubbles can show the same image.
 */
package com.cc.promote.effects.particles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapsFactory;
import com.cc.promote.effects.RandomUtils;
import com.cc.promote.utils.DisplayUtils;

public class BubbleParticle extends Particle {
    private Bitmap bitmap;
    private Matrix matrix;
    private float speedX;
    private float positiveSpeedY;
    private float negativeSpeedY;
    private float negativeSpeedYDelta;
    private RandomUtils randomUtils;
    private Context context;
    private BitmapsFactory factory;
    private Rect mBounds;
    private int rotate;

    BubbleParticle(Context context, PointF originPosition, float speedX, float positiveSpeedY, float negativeSpeedY, float negativeSpeedYDelta, Rect bounds, RandomUtils randomUtils, BitmapsFactory factory) {
        this.context = context;
        this.originPosition = originPosition;
        // position is a separate point, so moving it leaves originPosition as the start point.
        this.position = new PointF(originPosition.x, originPosition.y);
        this.speedX = speedX;
        this.positiveSpeedY = positiveSpeedY;
        this.negativeSpeedY = negativeSpeedY;
        this.negativeSpeedYDelta = negativeSpeedYDelta;
        this.mBounds = bounds;
        this.randomUtils = randomUtils;
        this.factory = factory;
        rotate = randomUtils.random(360);
        initBitmap();
    }


    public static BubbleParticle generate(Context context, BitmapsFactory factory, Rect bounds) {
        RandomUtils randomUtils = new RandomUtils();
        // x is the negation of a value in [-20, 5), so it lies in (-5, 20]; a start left of -1
        // fails inView on the first step and is re-rolled. For a height of 1200, y lies in [400,
        // 960).
        PointF originPosition = new PointF(-randomUtils.randomBetween(-20, 5), randomUtils.randomBetween(bounds.height() / 3f, bounds.height() * 0.8f));
        float speedX = DisplayUtils.dp2px(context, randomUtils.randomBetween(2.5f, 8));
        float positiveSpeedY = DisplayUtils.dp2px(context, randomUtils.randomBetween(1.25f, 2.25f));
        float negativeSpeedY = -DisplayUtils.dp2px(context, randomUtils.randomBetween(1, 2));
        // reset draws this term from 0.2 to 0.4 instead of 0.3 to 0.6.
        float negativeSpeedYDelta = -DisplayUtils.dp2px(context, randomUtils.randomBetween(0.3f, 0.6f)) * 0.5f;
        return new BubbleParticle(context, originPosition, speedX, positiveSpeedY, negativeSpeedY, negativeSpeedYDelta, bounds, randomUtils, factory);
    }

    private void initBitmap() {
        // The float in [0, count) is truncated to 0..count-1, so a count of 5 with 4.7 gives index
        // 4. An empty set makes getBitmap throw.
        int index = (int) randomUtils.randomBetween(0, factory.getBitmapCount());
        matrix = new Matrix();
        bitmap = factory.getBitmap(index);
    }

    /**
     * Re-rolls the start point, speeds and bitmap in place and keeps the bounds and bitmap set.
     */
    private void reset() {
        originPosition.x = -randomUtils.randomBetween(-20, 5);
        originPosition.y = randomUtils.randomBetween(mBounds.height() * 0.3f, mBounds.height() * 0.8f);
        position.x = originPosition.x;
        position.y = originPosition.y ;

        speedX = DisplayUtils.dp2px(context, randomUtils.randomBetween(2.5f, 8));
        positiveSpeedY = DisplayUtils.dp2px(context, randomUtils.randomBetween(1.25f, 2.25f));
        negativeSpeedY = -DisplayUtils.dp2px(context, randomUtils.randomBetween(1, 2));
        negativeSpeedYDelta = -DisplayUtils.dp2px(context, randomUtils.randomBetween(0.2f, 0.4f)) * 0.5f;
        rotate = randomUtils.random(360);
        initBitmap();
    }

    @Override
    protected void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            // The chosen entry can be null only if the set holds a null; it is picked again before
            // drawing.
            initBitmap();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private boolean inView(int width, int height) {
        float x = position.x;
        float y = position.y;
        // The left and top edges allow -1, the right edge is inclusive and the bottom exclusive,
        // so y equal to height counts as outside.
        return x >= -1 && x <= width && y >= -1 && y < height;
    }

    @Override
    public void calculate(float v) {
        // The test runs before the move, so a bubble that leaves is drawn once outside and reset
        // on the next step.
        if (!inView(mBounds.width(), mBounds.height())) {
            reset();
        }

        position.x += speedX;
        // randomBetween(1, 3) truncates to 1 or 2, so the bubble turns 1 or 2 degrees per step,
        // kept within 0..359.
        rotate = (rotate + (int) randomUtils.randomBetween(1, 3))%360;
        // The delta is added before use, so with positive 3, negative -2 and delta -0.5 the y
        // moves over four steps are +0.5, 0, -0.5 and -1: it sinks slightly, then climbs ever
        // faster.
        negativeSpeedY += negativeSpeedYDelta;
        position.y += positiveSpeedY +negativeSpeedY;

        // The bitmap is rotated about its centre, scaled 1.5 times about the origin, then moved,
        // so position is where the unrotated, scaled top-left corner lands.
        matrix.reset();
        int halfWidth = bitmap.getWidth() / 2;
        int halfHeight = bitmap.getHeight() / 2;
        matrix.postRotate(rotate, halfWidth, halfHeight);
        matrix.postScale(1.5f, 1.5f);
        matrix.postTranslate(position.x, position.y);
    }
}
