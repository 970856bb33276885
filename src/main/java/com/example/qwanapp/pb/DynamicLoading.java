/*
 * Draws a star rating by adding one inflated star view to the layout for each point of score.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.example.qwanapp.R;

public class DynamicLoading {
    public static void setStarData(int score, LinearLayout linearLayout, Context context) {
        // Old stars are removed first so repeated calls don't stack; a score of zero or less
        // leaves the layout empty.
        linearLayout.removeAllViews();
        for (int i = 0; i < score; i++) {
            View starview = LayoutInflater.from(context).inflate(R.layout.activity_indigenedetail_star, null);

            linearLayout.addView(starview);
        }
    }


}
