/*
 * Shows a single-date calendar and returns the picked date to the caller with result code 2. It
 * starts on the date passed in, or on today, and highlights the dates listed in the bookDates
 * string. The selection listener keeps mDate current, and confirm sends it back.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.CalendarPickerViewDay;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.pb.VerifyUtil;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarInSelectionActivity extends BaseActivity implements OnClickListener {
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView buttom_view_true;

    private CalendarPickerViewDay calendar;
    /**
     * Date sent back on confirm; each selection replaces it, and unselect leaves it as is.
     */
    Date mDate;
    private ArrayList<Date> dateList = new ArrayList<Date>();
    /**
     * String of dates to highlight, parsed into dateList in init.
     */
    private String bookDates;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarday);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        mDate = (Date) intent.getSerializableExtra("date");
        bookDates = intent.getStringExtra("bookDates");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("选择日期");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        buttom_view_true = (TextView) findViewById(R.id.buttom_view_true);
        buttom_view_true.setVisibility(View.VISIBLE);
        buttom_view_true.setOnClickListener(this);

        // The selectable range runs from one year back to three months ahead of now.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, +3);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

        calendar = (CalendarPickerViewDay) findViewById(R.id.calendar_view);
        if (mDate == null) {
            mDate = new Date();
        }
        // Each entry from VerifyUtil.stringToList is converted by DateUtils.ConverToDate. If a
        // conversion throws, the exception is printed and the dates added before it stay
        // highlighted. An empty or missing string highlights nothing.
        if (!TextUtils.isEmpty(bookDates)){
			 try {
				 for (int i = 0; i < VerifyUtil.stringToList(bookDates).size(); i++) {
					 dateList.add(DateUtils.ConverToDate(VerifyUtil.stringToList(bookDates).get(i)));
				 }
			 } catch (Exception e) {
				 e.printStackTrace();
			 }

        }
        // SINGLE mode keeps one selected date, initially mDate, and marks dateList as highlighted.
        calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarPickerViewDay.SelectionMode.SINGLE).withSelectedDate(mDate).withHighlightedDates(dateList);
        calendar.setOnDateSelectedListener(new CalendarPickerViewDay.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
            	mDate = date;
            }

            // Unselecting leaves mDate unchanged, so confirm still returns the last picked date.
            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.buttom_view_true:
                 // Confirm returns result code 2 with the Date under "date", the same key init
                 // reads.
                 Intent intent = new Intent();
                 intent.putExtra("date", mDate);
                 setResult(2, intent);
                 finish();
                 overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            default:
                break;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without a result; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
