/*
 * Scrolls a TextView's text horizontally when its measured width exceeds a given view width. init
 * must run first to measure the text and fix the geometry; startScroll then starts a thread that
 * waits an initial delay, then every frequency milliseconds flags a refresh and posts an
 * invalidate. Each onDraw that sees the flag moves the offset x by span pixels and wraps it, so
 * the text slides left and re-enters from the right. Short text, or a stopped view with ellipsis
 * mode, is drawn statically instead.
 */
package com.lorvitro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.osc.library.fusion.FusionField;

/**
 * You need 3 steps to use this TextView:
 * 
 * 1. declare the MarqueeText widget in your layout file.
 * 
 * 2. add the import line com.lorvitro.widget.MarqueeTextView;
 * 
 * 3. Create an instance of MarqueeView in your Activity, For example:
 * 
 * MarqueeTextView marqueeTextView = (MarqueeTextView)findViewById(R.id.marql1);
 * marqueeTextView.init("11111111111",300);
 * marqueeTextView.startScroll();//or stopScroll();
 * 
 */

public class MarqueeTextView extends TextView implements Runnable {

	static String TAG = MarqueeTextView.class.getSimpleName();

	private int span = 4; // how many pixels you walk per time.
	/**
	 * Set by the scroll thread and cleared by onDraw, so redraws for other reasons, such as
	 * layout, do not move the text.
	 */
	public boolean isNeedRefresh;

	private Thread marqueeThread;

	private float textWidth = 0f; // the length of text;
	private float viewWidth = 0f; // the visible text view's width.
	private float x = 0f;
	private float y = 0f; // = getTextSize() + getPaddingTop();
	private float viewWidthTextWidth = 0f; // viewWidth + textWidth
	private float viewWidthDblTextWidth = 0f; // viewWidth + 2 * textWidth;
	private boolean isScroll = false;

	private boolean isRestart = false;
	private boolean isEllipsis = false;

	private Paint paint = null;
	private String ellipsisStr;

	private int frequency = 300; // The sleepping time;

	private int delay = 200;

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(String marqueeText, float viewWidth) {
		// On null or empty text or a non-positive width nothing is set, so textWidth and viewWidth
		// stay as they were and isNeedScroll stays false on a fresh view.
		if (marqueeText == null || marqueeText.length() <= 0 || viewWidth <= 0) {
			return;
		}
		this.paint = this.getPaint();
		this.setText(marqueeText);
		this.textWidth = paint.measureText(marqueeText);
		this.viewWidth = viewWidth;
		this.x = this.textWidth;
		this.viewWidthTextWidth = textWidth + viewWidth;
		this.viewWidthDblTextWidth = 2 * textWidth + viewWidth;
		this.y = getTextSize() + getPaddingTop();
		this.paint.setColor(getTextColors().getDefaultColor());
		this.setWidth((int) viewWidth);
	}

	public void init(String marqueeText, float viewWidth, int span) {
		this.span = span;
		init(marqueeText, viewWidth);
	}

	public String getMarqueeText() {
		return this.getText().toString();
	}

	public void init(String marqueeText, float viewWidth, boolean isEllipsis) {
		init(marqueeText, viewWidth);
		this.isEllipsis = isEllipsis;
		if (isEllipsis && marqueeText != null && marqueeText.length() > 0) {
			this.ellipsisStr = marqueeText;
			// Shortens the prefix one character at a time until it plus "..." fits or only one
			// character remains, then drops one further character before appending the dots.
			if (textWidth > viewWidth) {
				String plusStr = "...";
				int strEnd = ellipsisStr.length();
				while (paint.measureText(ellipsisStr.substring(0, strEnd)
						+ plusStr) > viewWidth
						&& strEnd - 1 > 0) {
					strEnd--;
				}

				ellipsisStr = ellipsisStr.substring(0, strEnd - 1) + plusStr;
			}
		}
	}

	public void init(String marqueeText, float viewWidth, boolean isEllipsis,
			int frequency, int delay) {
		init(marqueeText, viewWidth, isEllipsis);
		// A negative value for either argument leaves both timing fields at their previous values.
		if (frequency >= 0 && delay >= 0) {
			this.frequency = frequency;
			this.delay = delay;
		}
	}

	public void startScroll() {
		if (isNeedScroll()) {
			isScroll = true;
			// The replaced thread also stops by itself, because run loops only while it is the
			// current marqueeThread.
			if (marqueeThread != null) {
				marqueeThread.interrupt();
			}
			marqueeThread = new Thread(this);
			marqueeThread.start();
		}
	}

	public void stopScroll() {
		isScroll = false;
		if (marqueeThread != null) {
			marqueeThread.interrupt();
			// Resetting x to textWidth puts the text back at the left edge for the next draw.
			x = textWidth;
		}
	}

	public boolean isNeedScroll() {
		return textWidth > viewWidth;
	}

	public void restart() {
		isRestart = true;
	}

	public void setScrollX(float x) {
		this.x = x;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (this.getText() != null) {
			if (isScroll && textWidth > viewWidth && paint != null) {
				// The drawn position reduces to textWidth - x, so the initial x = textWidth draws
				// at 0, and each step of span moves the text span pixels left.
				canvas.drawText(getText().toString(),
						viewWidthTextWidth - x - viewWidth, y, paint);
				if (isNeedRefresh) {
					x += span;
					FusionField.marqueeX = x;
				}

				// Wraps once x exceeds 2 * textWidth, when the text is fully off the left edge;
				// for textWidth 500 and viewWidth 300, x resets to 200 and the text redraws at
				// 300, the right edge.
				if (x + viewWidth > viewWidthDblTextWidth || isRestart) {
					x = textWidth - viewWidth;
					isRestart = false;
				}
			} else if (isEllipsis && paint != null) {

				canvas.drawText(ellipsisStr, 0, y, paint);
			} else {
				super.onDraw(canvas);
			}
			isNeedRefresh = false;
		}
	}

	public void run() {
		Thread currentThread = Thread.currentThread();
		try {
			while (currentThread == marqueeThread && isScroll
					&& this.getText() != null && isNeedScroll()) {
				if (delay > 0) {
					synchronized (this) {
						// Only the first pass waits; zeroing delay means later startScroll calls
						// begin moving at once.
						wait(delay);
						delay = 0;
					}
				}

				isNeedRefresh = true;
				postInvalidate();
				Thread.sleep(frequency);
			}
		} catch (InterruptedException e) {
		}
	}
}
