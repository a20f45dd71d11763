/*
 * Small helpers over one shared Random: floats in [0, n), floats between two bounds given in
 * either order, and ints in [0, n).
 */
package com.cc.promote.effects;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    public float randomFloat(float n) {
        return random.nextFloat() * n;
    }

    public float randomBetween(float n, float m) {
        float min = Math.min(n, m);
        float max = Math.max(n, m);
        float distance = max - min;
        return randomFloat(distance) + min;
    }

    public int random(int n) {
        return random.nextInt(n);
    }
}
