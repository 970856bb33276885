package com.example.qwanapp.component;

import java.util.Date;

/**
 * Callback the calendar calls for each cell so its view can be styled for that date.
 */
public interface CalendarCellDecorator {

    /**
     * Decorates a cell of the calendar.
     *
     * @param cellView This is the view that represents this cell of the calendar.
     * @param date     This is the date of this cell.
     */
    void decorate(CalendarCellView cellView, Date date);
}
