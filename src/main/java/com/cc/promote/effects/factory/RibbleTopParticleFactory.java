/*
 * Builds groups of 25 falling particles for the given bounds, all sharing one bitmap set given by
 * the caller. destroy recycles that set for every particle built from it, including those from
 * earlier calls.
 */
package com.cc.promote.effects.factory;

import android.content.Context;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapsFactory;
import com.cc.promote.effects.particles.Particle;
import com.cc.promote.effects.particles.RibbleTopParticle;

public class RibbleTopParticleFactory implements ParticleFactory {

    private BitmapsFactory bitmapFactory;
    private Context context;

    public RibbleTopParticleFactory(Context context, BitmapsFactory bitmapFactory) {
        this.bitmapFactory = bitmapFactory;
        this.context = context;
    }

    @Override
    public Particle[] generateParticle(Rect bounds) {
        // Each call returns a new group; nothing is cached between calls.
        int count = 25;
        Particle[] particles = new Particle[count];
        for (int i = 0; i < count; i++) {
            particles[i] = RibbleTopParticle.generate(bitmapFactory, bounds, context);
        }
        return particles;
    }

    @Override
    public void destroy() {
        bitmapFactory.destroy();
    }

}
