/*
 * One day cell of the calendar. It stores the flags the month view sets while binding, and after
 * each setter it recomputes its background and the text colour of the day text view given by
 * setDayOfMonthTextView. Until that view is given, the setters only store their flag.
 */
package com.example.qwanapp.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 日历里的一天。内容（显示日期的 TextView）由 DayViewAdapter 放进来；颜色随状态变化：
 * 选中为红底白字（区间中间为浅红底），高亮（如可预订日）为浅红底红字，今天红字，不可选灰字。
 */
public class CalendarCellView extends FrameLayout {

	private static final int COLOR_RED = Color.parseColor("#F0453A");
	private static final int COLOR_LIGHT_RED = Color.parseColor("#FDE3E1");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");

	private boolean isSelectable = false;
	private boolean isCurrentMonth = false;
	private boolean isToday = false;
	private boolean isHighlighted = false;
	private RangeState rangeState = RangeState.NONE;
	private TextView dayOfMonthTextView;

	public CalendarCellView(Context context) {
		super(context);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
		refreshLook();
	}

	public void setCurrentMonth(boolean isCurrentMonth) {
		this.isCurrentMonth = isCurrentMonth;
		refreshLook();
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
		refreshLook();
	}

	public void setHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
		refreshLook();
	}

	public void setRangeState(RangeState rangeState) {
		this.rangeState = rangeState;
		refreshLook();
	}

	/**
	 * Overridden so that the view's own selected state, which the month view sets for a selected
	 * date, also recolours the cell.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		refreshLook();
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public RangeState getRangeState() {
		return rangeState;
	}

	public void setDayOfMonthTextView(TextView textView) {
		dayOfMonthTextView = textView;
		refreshLook();
	}

	public TextView getDayOfMonthTextView() {
		return dayOfMonthTextView;
	}

	/**
	 * The first matching branch wins. Outside the current month the text is transparent, so days
	 * of neighbouring months look blank, and selection is checked before the disabled state. For
	 * example, a selectable day that is both highlighted and today shows light red with red text,
	 * because highlight is checked before today. A selected MIDDLE day of a range shows light red
	 * with red text, while its FIRST and LAST ends show red with white.
	 */
	private void refreshLook() {
		if (dayOfMonthTextView == null) {
			return;
		}
		// Only the selected and highlighted branches set a background; every other case keeps it
		// transparent.
		int background = Color.TRANSPARENT;
		int text;
		if (!isCurrentMonth) {
			text = Color.TRANSPARENT;
		} else if (isSelected()) {
			background = rangeState == RangeState.MIDDLE ? COLOR_LIGHT_RED : COLOR_RED;
			text = rangeState == RangeState.MIDDLE ? COLOR_RED : Color.WHITE;
		} else if (!isSelectable) {
			text = COLOR_DISABLED;
		} else if (isHighlighted) {
			background = COLOR_LIGHT_RED;
			text = COLOR_RED;
		} else if (isToday) {
			text = COLOR_RED;
		} else {
			text = COLOR_TEXT;
		}
		setBackgroundColor(background);
		dayOfMonthTextView.setTextColor(text);
	}
}
