package com.example.qwanapp.component;

/**
 * Where a calendar cell sits within a selected date range.
 */
public enum RangeState {
    /**
     * No range selection
     */
    NONE,
    /**
     * Start of a range selection
     */
    FIRST,
    /**
     * Middle of a range selection
     */
    MIDDLE,
    /**
     * End of a range selection
     */
    LAST,
}
