/*
 * Base for particles: calculate updates state once per step and advance only delegates to draw;
 * this base ignores the progress value.
 */
package com.cc.promote.effects.particles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class Particle {

    protected PointF originPosition;
    protected PointF position;

    protected abstract void draw(Canvas canvas, Paint paint);

    public void advance(Canvas canvas, Paint paint, float v) {
        draw(canvas, paint);
    }

    public abstract void calculate(float v);

}
