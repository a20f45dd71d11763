/*
 * Lets ParticleAnimator build particles for a region and later release their images without
 * knowing the particle type.
 */
package com.cc.promote.effects.factory;

import android.graphics.Rect;

import com.cc.promote.effects.particles.Particle;

public interface ParticleFactory {

    /**
     * 批量生成粒子
     */
    Particle[] generateParticle(Rect bounds);

    /**
     * 不再使用时销毁图片
     */
    void destroy();

}
