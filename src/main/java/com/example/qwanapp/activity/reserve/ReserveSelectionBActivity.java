/*
 * Declares an empty class in the reserve package.
 */
package com.example.qwanapp.activity.reserve;

public class ReserveSelectionBActivity {

}
