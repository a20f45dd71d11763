/*
 * Full-screen overlay that plays any number of particle animators. start launches each animator
 * and a handler loop that, about every 10 ms, steps every animator and invalidates the view, and
 * onDraw then paints each animator's current frame. stop only ends the loop, and destroy only
 * recycles the animators' bitmaps, so the loop has to be stopped before destroy.
 */
package com.cc.promote.effects;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ParticlesView extends View {

    private List<ParticleAnimator> animators = new ArrayList<>();
    /**
     * A Handler made with no looper binds to the thread that creates the view, so the stepping
     * loop runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            for (ParticleAnimator animator : animators) {
                animator.calculator();
            }
            ParticlesView.this.invalidate();

            // Posting itself again keeps the loop alive until stop removes the pending message.
            handler.sendEmptyMessageDelayed(0, 10);
        }
    };

    public ParticlesView(Context context) {
        super(context);
    }

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ParticlesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addAnimator(ParticleAnimator animator) {
        if (animator != null) {
            animators.add(animator);
        }
    }

    /**
     * A null list is ignored; null entries inside a list are not filtered and would fail in the
     * loop.
     */
    public void addAnimators(List<ParticleAnimator> animators) {
        if (animators != null) {
            this.animators.addAll(animators);
        }
    }

    public void attach2View(ViewGroup rootView) {
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
        // Removing the view from an old parent first keeps addView from throwing for a view that
        // already has a parent.
        rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void start() {
        if (animators.isEmpty()) {
            throw new IllegalStateException("Must add at least one animator");
        }
        for (ParticleAnimator animator : animators) {
            animator.start();
        }
        // Clearing any pending tick before posting keeps repeated start calls from running two
        // loops at once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 10);
    }

    public void stop() {
        handler.removeMessages(0);
    }

    public void destroy(){
        for (ParticleAnimator animator : animators) {
            animator.destroy();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ParticleAnimator animator : animators) {
            animator.draw(canvas);
        }
    }
}
