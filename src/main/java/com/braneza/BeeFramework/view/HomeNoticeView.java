/*
 * Draws one string from list at a time as a vertically scrolling notice ticker. Each entry rises
 * from below the view to its vertical centre, pauses for currentTime milliseconds, then rises off
 * the top, and the next entry follows, wrapping to the first. onMeasure sets the geometry and
 * onDraw advances one step per frame.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HomeNoticeView extends View {
	private int width, height, midHeight;
	private float currentHeight = 0;
	private String[] list;
	/**
	 * Phase flags: downSee while rising to the middle, stop while paused, downNoSee while rising
	 * out; onDraw keeps one set at a time.
	 */
	private boolean stop = false, downSee = true, downNoSee = false;
	/**
	 * Pixels moved per drawn frame, so speed follows frame rate.
	 */
	private float downSudu = 1;
	private Paint paint;
	private long startTime;
	private int currentTime = 3000;
	private int showPosition;

	public HomeNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeNoticeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Text size is 20 scaled by the smaller ratio to a 480x854 screen, e.g. 720x1280 gives
		// about 1.499, so 30.
		float ratioWidth = screenWidth / 480f;
		float ratioHeight = screenHeight / 854f;
		float RATIO = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
		int TEXT_SIZE = Math.round(20 * RATIO);

		paint = new Paint();
		paint.setTextSize(TEXT_SIZE);
		paint.setARGB(255, 82, 82, 82);
		list = new String[10];
		for (int i = 0; i < list.length; i++) {
			list[i] = "";
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		Paint.FontMetricsInt mFontMetricsInt = paint.getFontMetricsInt();
		// The baseline that centres text, since ascent is negative: height 40, ascent -19, descent
		// 5 gives 27.
		midHeight = (height - mFontMetricsInt.ascent - mFontMetricsInt.descent) / 2;

		// Start below the bottom edge; a remeasure restarts the current entry.
		currentHeight = height * 3 / 2;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (list != null && list.length != 0) {
			canvas.drawText(list[showPosition], 0, currentHeight, paint);

			// Scroll up into the middle, pause for currentTime ms, scroll out the top, then show the next entry
			if (downSee) {
				currentHeight -= downSudu;
				if (currentHeight <= midHeight) {
					downSee = false;
					stop = true;
					startTime = System.currentTimeMillis();
				}
			} else if (stop) {
				if (System.currentTimeMillis() - startTime >= currentTime) {
					stop = false;
					downNoSee = true;
				}
			} else if (downNoSee) {
				currentHeight -= downSudu;
				if (currentHeight <= 0) {
					downNoSee = false;
					downSee = true;
					currentHeight = height * 3 / 2;

					showPosition++;
					if (showPosition >= list.length) {
						showPosition = 0;
					}
				}
			}
		}
		// Requests the next frame every time, even with a null or empty list.
		this.invalidate();
		super.onDraw(canvas);
	}

	public void setList(String[] s) {
		list = s;
		// Keeps the index inside a shorter new array; a null array draws nothing.
		if (list != null && showPosition >= list.length) {
			showPosition = 0;
		}
	}

	public int getPosition() {
		return showPosition;
	}

	public void setCurrentTime(int time) {
		this.currentTime = time;
	}

	public void setSudu(float sudu) {
		this.downSudu = sudu;
	}
}
