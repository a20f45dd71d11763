/*
 * Runs one group of particles on a ValueAnimator going from 0 to 1 over 1024 ms. The factory
 * builds the particles once for the given bounds, calculator steps them and draw paints them, and
 * both do nothing unless the animator is started. No repeat is set here, so that window closes
 * after one run.
 */
package com.cc.promote.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cc.promote.effects.factory.ParticleFactory;
import com.cc.promote.effects.particles.Particle;

public class ParticleAnimator extends ValueAnimator {

    public static final int DEFAULT_DURATION = 1024;

    private Particle[] mParticles;
    private Paint mPaint;
    private ParticleFactory mParticleFactory;

    public ParticleAnimator(ParticleFactory factory, Rect bounds, Paint paint) {
        mParticleFactory = factory;
        setFloatValues(0, 1);
        setDuration(DEFAULT_DURATION);
        mPaint = paint;
        mParticles = factory.generateParticle(bounds);

    }

    /**
     * Called from the view's timer loop, not from animator updates; the animated value is passed
     * on, but the particles in this package ignore it.
     */
    public void calculator() {
        if(isStarted()) {
            for (Particle particle : mParticles) {
                particle.calculate((float) getAnimatedValue());
            }
        }
    }

    public void draw(Canvas canvas) {
        if(isStarted()) {
            for (Particle particle : mParticles) {
                particle.advance(canvas, mPaint, (float) getAnimatedValue());
            }
        }
    }

    /**
     * Recycles the bitmaps the particles paint, so draw must not run after this.
     */
    public void destroy(){
        mParticleFactory.destroy();
    }
}
