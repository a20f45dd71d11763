/*
 * Draws a translucent diagonal band that sweeps across a button, repeating while the view is
 * attached. A background thread advances a shared frame counter, pauses between sweeps, and posts
 * a message whose handler invalidates the view; onDraw turns the counter into a gradient position.
 * Attaching starts the thread and detaching stops it through a volatile flag.
 */
package com.cc.promote.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 滑动的动画按钮控件
 */
@SuppressLint("DrawAllocation")
public class SlideShineButton extends Button {

	private int cycleNum = 0;
	private int mAnimDuration = 30;// milliseconds per frame
	private int circulationNum = 30;// frames per sweep

	private Matrix trans;
	private Paint paint;
	private int touchWidth = 150;
	private volatile boolean showAnimate = true;
	private volatile UIThread uiThread;
	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs the
	 * view, and invalidate runs there rather than on the worker.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	public SlideShineButton(Context context) {
		this(context, null);
	}

	public SlideShineButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShineButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		trans = new Matrix();
		trans.setRotate(40);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制背景
		int frameNum = cycleNum;
		int totalnum = circulationNum;
		frameNum--;
		frameNum = frameNum % totalnum;
		// Integer division with the previous touchWidth: on a 300-pixel-wide button the first
		// frame steps (300 + 2*150)/30 = 20 pixels, later frames (300 + 2*75)/30 = 15.
		float length = (getWidth() + touchWidth * 2) / totalnum;
		touchWidth = getWidth() / 4;

		// The gradient runs right to left over touchWidth pixels, with zero-alpha edges and a
		// half-opaque middle, and the 40-degree local rotation slants the band.
		Shader mShader = new LinearGradient(touchWidth + length * frameNum,
				0, length * frameNum, 0, new int[] { 0xFAFAFA, 0x80FAFAFA,
						0xFAFAFA }, new float[] { 0F, 0.5F, 1.0F },
				Shader.TileMode.CLAMP);

		mShader.setLocalMatrix(trans);
		paint.setShader(mShader);
		canvas.drawPaint(paint);

	}

	@Override
	protected void onAttachedToWindow() {
		showAnimate = true;
		// Each attach starts a new thread. It stops looping once detach clears showAnimate or a
		// later attach starts another.
		uiThread = new UIThread();
		uiThread.start();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		showAnimate = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	class UIThread extends Thread {
		public UIThread() {
			cycleNum = circulationNum;
		}

		@Override
		public void run() {
			try {
				while (showAnimate && uiThread == this) {
					cycleNum++;
					sleep(mAnimDuration);
					// cycleNum runs 31 to 59, giving frames 0 to 28 in onDraw; at 60 the thread
					// pauses another 240 ms and resets to 30, which draws frame 29.
					if (cycleNum > 0 && cycleNum % circulationNum == 0) {
						sleep(240);
						cycleNum = circulationNum;
					}
					Message msg = uiHandler.obtainMessage();
					msg.sendToTarget();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
