// A small working replacement of the vendored option picker (com.bigkoo.pickerview): one wheel
// column. It shows the selected option in the middle with its neighbours above and below; tapping a
// neighbour or dragging the column moves the selection, which is told to the OnItemSelectedListener.
package com.bigkoo.pickerview.contrarywind.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.contrarywind.adapter.WheelAdapter;
import com.bigkoo.pickerview.contrarywind.interfaces.IPickerViewData;
import com.bigkoo.pickerview.contrarywind.listener.OnItemSelectedListener;

/**
 * Built from child TextViews and one-pixel divider Views, unlike the library's WheelView, which
 * draws its items on a canvas.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5; // odd: the middle row is the selection
	private static final int TEXT_COLOR_CENTER = 0xFF2a2a2a;
	private static final int TEXT_COLOR_OUT = 0xFFa8a8a8;

	private TextView[] rows = new TextView[VISIBLE_ITEMS];
	private View[] dividers = new View[2];
	private WheelAdapter adapter;
	private OnItemSelectedListener onItemSelectedListener;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int rowHeight;
	private int touchSlop;
	private float downY;
	private float dragged;
	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int divider = 0;
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			if (i == VISIBLE_ITEMS / 2 || i == VISIBLE_ITEMS / 2 + 1) {
				View line = new View(context);
				line.setBackgroundColor(0xFFd5d5d5);
				addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				dividers[divider++] = line;
			}
			TextView row = new TextView(context);
			row.setGravity(Gravity.CENTER);
			row.setSingleLine(true);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			row.setTextColor(i == VISIBLE_ITEMS / 2 ? TEXT_COLOR_CENTER : TEXT_COLOR_OUT);
			if (i == VISIBLE_ITEMS / 2) {
				row.setTypeface(Typeface.DEFAULT_BOLD);
			}
			final int offset = i - VISIBLE_ITEMS / 2;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					moveBy(offset);
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			rows[i] = row;
		}
		refresh();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = clamp(currentItem);
		refresh();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	/** Selects the option at index without telling the listener. */
	public void setCurrentItem(int index) {
		currentItem = clamp(index);
		refresh();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** A cyclic column goes on from its last option to its first (and back). */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		refresh();
	}

	/** Unit shown after each option, e.g. 年; null for none. */
	public void setLabel(String label) {
		this.label = label;
		refresh();
	}

	public void setTextSize(float size) {
		for (TextView row : rows) {
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setDividerColor(int color) {
		for (View line : dividers) {
			line.setBackgroundColor(color);
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = count();
		if (count == 0 || index < 0) {
			return 0;
		}
		return index >= count ? count - 1 : index;
	}

	/** Moves the selection by steps rows (negative: up) and tells the listener. */
	private void moveBy(int steps) {
		int count = count();
		if (count == 0 || steps == 0) {
			return;
		}
		int index = currentItem + steps;
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = clamp(index);
		}
		if (index != currentItem) {
			currentItem = index;
			refresh();
			// Fires on each one-row step, even in the middle of a drag; the library's wheel tells
			// its listener once, after the scroll comes to rest.
			if (onItemSelectedListener != null) {
				onItemSelectedListener.onItemSelected(currentItem);
			}
		}
	}

	private String textAt(int index) {
		Object item = adapter.getItem(index);
		String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
		return label == null ? text : text + label;
	}

	private void refresh() {
		int count = count();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = currentItem + i - VISIBLE_ITEMS / 2;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			rows[i].setText(index >= 0 && index < count ? textAt(index) : "");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragged = 0;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragged = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// dragging down by one row shows the option above
			float moved = ev.getY() - downY - dragged;
			// Moves in whole rows only, with no fling or easing; the library's wheel scrolls
			// smoothly and keeps going after a flick.
			int steps = (int) (moved / rowHeight);
			if (steps != 0) {
				dragged += steps * rowHeight;
				moveBy(-steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
