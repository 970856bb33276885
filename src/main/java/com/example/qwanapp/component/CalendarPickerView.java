/*
 * A vertically scrolling list of months, one MonthView per month of the init range. Tapping a day
 * cell updates selectedDates according to the selection mode, calls the listener and rebinds every
 * month. MonthView.bind reads the picker's shared state (months, selectedDates, highlightedDates
 * and the min and max days) to recolour each CalendarCellView. init resets the mode to SINGLE and
 * clears selections and highlights, so the fluent calls must follow init, and inMode must come
 * before withSelectedDates for RANGE filling to apply.
 */
package com.example.qwanapp.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 竖向滚动的月份列表日历。用法：
 * init(最早日期, 最晚日期).inMode(SelectionMode.xxx).withSelectedDate(s)(..).withHighlightedDates(..)，
 * 再 setOnDateSelectedListener(..)。最早、最晚日期当天都可选（按天比较）。
 * SINGLE 单选：点新的一天，原来选中的取消（回调 onDateUnselected）；
 * MULTIPLE 多选：点一下选中，再点取消；
 * RANGE 区间：先点开始日，再点之后的一天作结束日，中间各天一并选中；再点则重新开始。
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		SINGLE, MULTIPLE, RANGE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/** 默认的日期格子内容：居中的日期数字 */
	private static final DayViewAdapter DEFAULT_DAY_VIEW_ADAPTER = new DayViewAdapter() {
		@Override
		public void makeCellView(CalendarCellView cellView) {
			TextView textView = new TextView(cellView.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(15);
			cellView.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			cellView.setDayOfMonthTextView(textView);
		}
	};

	private final MonthAdapter adapter = new MonthAdapter();
	private final List<Calendar> months = new ArrayList<Calendar>();
	/** 选中的日期，保存调用方给的或点击得到的 Date 对象本身，取消时原样回调 */
	private final List<Date> selectedDates = new ArrayList<Date>();
	/**
	 * Protected so subclasses can decide selectability from it; entries are compared by day, not
	 * by exact time.
	 */
	protected final List<Date> highlightedDates = new ArrayList<Date>();
	/**
	 * Both hold midnight of their day. minCal stays null until init, which makes every date out of
	 * range.
	 */
	private Calendar minCal;
	private Calendar maxCal;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener dateListener;
	/**
	 * Read once from the display metrics and used for the dp sizes of the month layout.
	 */
	private final float density;

	public CalendarPickerView(Context context) {
		this(context, null);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setDivider(null);
		setDividerHeight(0);
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(Color.WHITE);
		// The adapter is set only here; init and the fluent calls change the lists it reads and
		// then call notifyDataSetChanged.
		setAdapter(adapter);
	}

	/**
	 * 设置可选范围（按天，含两端），清掉原有的选择与高亮，列表停在今天所在的月份（在范围内时）。
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		minCal = dayOf(minDate);
		maxCal = dayOf(maxDate);
		months.clear();
		selectedDates.clear();
		highlightedDates.clear();
		selectionMode = SelectionMode.SINGLE;
		// Months run from the first of minDate's month until a first-of-month falls after maxCal.
		// For 20 Jan to 5 Mar this adds 1 Jan, 1 Feb and 1 Mar, then stops at 1 Apr.
		Calendar month = dayOf(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (!month.after(maxCal)) {
			// Cloned because month is advanced in place on the next line.
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		Logr.d("init %s - %s, %d months", minDate, maxDate, months.size());
		adapter.notifyDataSetChanged();
		// When today is outside the range, scrollToDate finds no month and the list keeps its
		// position.
		scrollToDate(new Date());
		return new FluentInitializer();
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			// Changing the mode does not clear the current selections.
			selectionMode = mode;
			adapter.notifyDataSetChanged();
			return this;
		}

		public FluentInitializer withSelectedDate(Date selectedDate) {
			return withSelectedDates(Collections.singletonList(selectedDate));
		}

		/**
		 * 预先选中这些日期，列表停在第一个日期所在的月份。RANGE 模式给两个日期时，中间各天一并选中。
		 */
		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			selectedDates.clear();
			for (Date date : dates) {
				// Null dates are skipped and repeated days are dropped, so two times on the same
				// day count once.
				if (date != null && indexOf(selectedDates, date) < 0) {
					selectedDates.add(date);
				}
			}
			// Only exactly two distinct days are expanded. Sorting makes the earlier one the range
			// start, and fillRange keeps both given objects as the ends.
			if (selectionMode == SelectionMode.RANGE && selectedDates.size() == 2) {
				Collections.sort(selectedDates);
				fillRange(selectedDates.get(0), selectedDates.get(1));
			}
			if (!selectedDates.isEmpty()) {
				// Collections.min orders by time, so the list opens at the earliest selected day.
				scrollToDate(Collections.min(selectedDates));
			}
			adapter.notifyDataSetChanged();
			return this;
		}

		public FluentInitializer withHighlightedDates(Collection<Date> dates) {
			highlightedDates.clear();
			// The dates are copied into the picker's own list, so later changes to the caller's
			// collection have no effect until this is called again.
			highlightedDates.addAll(dates);
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	/** 选中的第一天（按日期先后），没有则为 null */
	public Date getSelectedDate() {
		List<Date> dates = getSelectedDates();
		return dates.isEmpty() ? null : dates.get(0);
	}

	/** 选中的各天，按日期先后 */
	public List<Date> getSelectedDates() {
		// Returns a sorted copy; changing it does not change the selection.
		List<Date> dates = new ArrayList<Date>(selectedDates);
		Collections.sort(dates);
		return dates;
	}

	/**
	 * 某天能否被选：在 init 的范围内时还要看这里。这里都可以，子类可以再限制。
	 */
	protected boolean isDateSelectable(Date date) {
		return true;
	}

	private boolean isInRange(Calendar day) {
		// Both ends are inclusive because day, minCal and maxCal are all midnights. Returns false
		// before init.
		return minCal != null && !day.before(minCal) && !day.after(maxCal);
	}

	private void onCellClicked(Date date) {
		Calendar day = dayOf(date);
		// Checked again here even though bind disables such cells.
		if (!isInRange(day) || !isDateSelectable(date)) {
			return;
		}
		Logr.d("clicked %s in mode %s", date, selectionMode);
		// Looked up by day, because stored dates may carry a time of day while clicked dates are
		// midnights.
		int index = indexOf(selectedDates, date);
		switch (selectionMode) {
		case SINGLE:
			// Iterates over a copy because the loop removes from selectedDates. Every other day is
			// dropped with an unselect callback.
			for (Date old : new ArrayList<Date>(selectedDates)) {
				if (!sameDay(old, date)) {
					selectedDates.remove(old);
					notifyUnselected(old);
				}
			}
			if (index < 0) {
				selectedDates.add(date);
			}
			// Sent even when the tapped day was already selected.
			notifySelected(date);
			break;
		case MULTIPLE:
			if (index >= 0) {
				Date old = selectedDates.remove(index);
				notifyUnselected(old);
			} else {
				selectedDates.add(date);
				notifySelected(date);
			}
			break;
		case RANGE:
			// When one start day is chosen, a later day closes the range: fillRange selects every
			// day in between, and only the end day is reported as selected. Picking 3 then 6
			// selects 3, 4, 5 and 6 and calls onDateSelected with 6.
			if (selectedDates.size() == 1 && date.after(selectedDates.get(0))) {
				fillRange(selectedDates.get(0), date);
			} else {
				// Any other tap starts over. The old first and last days are reported as
				// unselected (the days between are not), and the tapped day becomes the new start,
				// even when it is earlier than the old start.
				List<Date> sorted = getSelectedDates();
				selectedDates.clear();
				if (!sorted.isEmpty()) {
					notifyUnselected(sorted.get(0));
					if (sorted.size() > 1) {
						notifyUnselected(sorted.get(sorted.size() - 1));
					}
				}
				selectedDates.add(date);
			}
			notifySelected(date);
			break;
		}
		// Every month is rebound after a click, since a range can span several months.
		adapter.notifyDataSetChanged();
	}

	/** 选中 first 到 last 的每一天（保留 first 对象本身） */
	private void fillRange(Date first, Date last) {
		// first and last are kept as given. The days between are new Date objects at midnight,
		// added while day is still before the last day's midnight.
		selectedDates.clear();
		selectedDates.add(first);
		Calendar day = dayOf(first);
		day.add(Calendar.DAY_OF_MONTH, 1);
		Calendar end = dayOf(last);
		while (day.before(end)) {
			selectedDates.add(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		selectedDates.add(last);
	}

	private void notifySelected(Date date) {
		if (dateListener != null) {
			dateListener.onDateSelected(date);
		}
	}

	private void notifyUnselected(Date date) {
		if (dateListener != null) {
			dateListener.onDateUnselected(date);
		}
	}

	private void scrollToDate(Date date) {
		// Matches by year and month only; the index of the matching month becomes the list
		// selection.
		Calendar day = dayOf(date);
		for (int i = 0; i < months.size(); i++) {
			Calendar month = months.get(i);
			if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
				setSelection(i);
				return;
			}
		}
	}

	private RangeState rangeStateOf(Date date) {
		// A lone RANGE day, or any day in the other modes, gets NONE, so it is drawn as a full red
		// selection.
		if (selectionMode != SelectionMode.RANGE || selectedDates.size() < 2) {
			return RangeState.NONE;
		}
		List<Date> sorted = getSelectedDates();
		if (sameDay(date, sorted.get(0))) {
			return RangeState.FIRST;
		}
		if (sameDay(date, sorted.get(sorted.size() - 1))) {
			return RangeState.LAST;
		}
		return RangeState.MIDDLE;
	}

	/**
	 * Returns midnight of the date's day in the default time zone; every day comparison in this
	 * class goes through it.
	 */
	private static Calendar dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	protected static boolean sameDay(Date a, Date b) {
		return dayOf(a).getTimeInMillis() == dayOf(b).getTimeInMillis();
	}

	protected static int indexOf(List<Date> dates, Date date) {
		for (int i = 0; i < dates.size(); i++) {
			if (sameDay(dates.get(i), date)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rounds to the nearest pixel: at density 2.75, dp(30) is 82.5 + 0.5 = 83.0, which gives 83.
	 */
	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter only ever produces MonthView items, so any recycled view can be cast and
			// rebound.
			MonthView monthView = (MonthView) convertView;
			if (monthView == null) {
				monthView = new MonthView(getContext());
			}
			monthView.bind(months.get(position));
			return monthView;
		}
	}

	/** 一个月：标题、星期行、最多 6 行日期 */
	private class MonthView extends LinearLayout {

		private final TextView title;
		private final List<LinearLayout> weeks = new ArrayList<LinearLayout>();
		private final List<CalendarCellView> cells = new ArrayList<CalendarCellView>();

		MonthView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(16);
			title.setTextColor(Color.parseColor("#333333"));
			title.setPadding(0, dp(12), 0, dp(8));
			addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout header = new LinearLayout(context);
			for (String weekDay : WEEK_DAYS) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(13);
				tv.setTextColor(Color.parseColor("#999999"));
				tv.setText(weekDay);
				header.addView(tv, new LayoutParams(0, dp(30), 1));
			}
			addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Six rows of seven cells are built once and reused; bind hides the rows a month does
			// not need.
			for (int row = 0; row < 6; row++) {
				LinearLayout week = new LinearLayout(context);
				for (int col = 0; col < 7; col++) {
					CalendarCellView cell = new CalendarCellView(context);
					DEFAULT_DAY_VIEW_ADAPTER.makeCellView(cell);
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag holds the cell's date, set in bind.
							onCellClicked((Date) v.getTag());
						}
					});
					week.addView(cell, new LayoutParams(0, dp(44), 1));
					cells.add(cell);
				}
				weeks.add(week);
				addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		/** 列表选中整月时不把选中状态传给日期格子，格子的选中只表示日期被选 */
		@Override
		public void dispatchSetSelected(boolean selected) {
		}

		void bind(Calendar month) {
			title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
			Calendar day = (Calendar) month.clone();
			// offset is the number of leading cells that belong to the previous month, counted
			// from a Sunday column. A month starting on Wednesday has offset 3, and with 31 days
			// it needs (3 + 31 + 6) / 7 = 5 rows; a 31-day month starting on Saturday needs 6.
			int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			int rows = (offset + daysInMonth + 6) / 7;
			for (int row = 0; row < 6; row++) {
				weeks.get(row).setVisibility(row < rows ? VISIBLE : GONE);
			}
			Date today = new Date();
			// day moves back to the Sunday of the first row. All 42 cells are then bound in order,
			// including those in hidden rows.
			day.add(Calendar.DAY_OF_MONTH, -offset);
			for (CalendarCellView cell : cells) {
				Date date = day.getTime();
				boolean currentMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				// Days of neighbouring months are never selectable, highlighted or selected, so
				// their cells stay blank and cannot be clicked.
				boolean selectable = currentMonth && isInRange(day) && isDateSelectable(date);
				cell.setTag(date);
				cell.getDayOfMonthTextView().setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				cell.setCurrentMonth(currentMonth);
				cell.setSelectable(selectable);
				cell.setEnabled(selectable);
				cell.setToday(sameDay(date, today));
				cell.setHighlighted(currentMonth && indexOf(highlightedDates, date) >= 0);
				// setSelected runs before setRangeState, and each setter recolours the cell, so
				// the final look reflects both.
				cell.setSelected(currentMonth && indexOf(selectedDates, date) >= 0);
				cell.setRangeState(currentMonth ? rangeStateOf(date) : RangeState.NONE);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}
}
