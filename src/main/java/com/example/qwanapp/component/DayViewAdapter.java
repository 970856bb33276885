package com.example.qwanapp.component;

/**
 * Implement this interface in order to set the content in each day of the calendar.
 */
public interface DayViewAdapter {

    /**
     * Sets the content of a day cell.
     *
     * @param cellView The view for which to set the content.
     */
    void makeCellView(CalendarCellView cellView);
}
