/*
 * Reuses the single-date picker of CalendarActivity unchanged and overrides only the title text it
 * shows.
 */
package com.example.qwanapp.activity.reserve;

/**
 * 线路预订：选择出行日期（单选，今天起三个月内，不限可订日期），结果码 2 带回 "date"。
 * ReserveSelectionAActivity、ChooseLocalActivity 以请求码 200 打开，带上次选的 "date" 时预先选中。
 */
public class CalendarSelectionActivity extends CalendarActivity {

    @Override
    protected String title() {
        return "选择出行日期";
    }
}
