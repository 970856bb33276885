/*
 * A picker whose only selectable days are the highlighted ones, in addition to the inclusive range
 * the base class checks. Both bind and clicks ask isDateSelectable, so nothing can be picked until
 * withHighlightedDates is called.
 */
package com.example.qwanapp.component;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * 只能选高亮日期的日历：withHighlightedDates 给出的日子（如当地人可接单的日期）标出来，
 * 也只有这些日子（且在范围内）可以点选；其余用法同 CalendarPickerView。
 */
public class CalendarPickerViewDay extends CalendarPickerView {

	public CalendarPickerViewDay(Context context) {
		super(context);
	}

	public CalendarPickerViewDay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isDateSelectable(Date date) {
		return indexOf(highlightedDates, date) >= 0;
	}
}
