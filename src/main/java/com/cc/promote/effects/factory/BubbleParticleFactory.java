/*
 * Builds groups of 15 bubble particles for the given bounds, all drawing from one shared bitmap
 * set. destroy recycles that set, which leaves every particle built from it unfit to draw.
 */
package com.cc.promote.effects.factory;

import android.content.Context;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapsFactory;
import com.cc.promote.effects.particles.BubbleParticle;
import com.cc.promote.effects.particles.Particle;

public class BubbleParticleFactory implements ParticleFactory {

    private BitmapsFactory bitmapFactory;
    private Context context;

    public BubbleParticleFactory(Context context, BitmapsFactory bitmapFactory) {
        this.bitmapFactory = bitmapFactory;
        this.context = context;
    }

    @Override
    public Particle[] generateParticle(Rect bounds) {
        // Each call builds a fresh group; its particles reference the shared bitmaps and do not
        // own their own.
        int count = 15;
        Particle[] particles = new Particle[count];
        for (int i = 0; i < count; i++) {
            particles[i] = BubbleParticle.generate(context, bitmapFactory, bounds);
        }
        return particles;
    }

    @Override
    public void destroy() {
        bitmapFactory.destroy();
    }


}
