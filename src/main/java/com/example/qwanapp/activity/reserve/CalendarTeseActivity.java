/*
 * Shows a multi-date calendar for choosing service dates and returns the chosen list with result
 * code 2. The list passed in under "date" is preselected, then edited in place by the select and
 * unselect callbacks, so confirm returns what is currently selected. Back and the top button close
 * without setting a result.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.CalendarPickerView;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarTeseActivity extends BaseActivity implements OnClickListener {
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView buttom_view_true;

    private CalendarPickerView calendar;
    /**
     * Selected dates. This one list is preselected, changed by the listener and sent back on
     * confirm.
     */
    ArrayList<Date> mDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        init();
    }

    private void init() {
        // Unchecked cast of the "date" extra to a list of dates; a missing extra becomes an empty
        // list below.
        mDate = (ArrayList<Date>) getIntent().getSerializableExtra("date");
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("选择服务日期");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        buttom_view_true = (TextView) findViewById(R.id.buttom_view_true);
        buttom_view_true.setVisibility(View.VISIBLE);
        buttom_view_true.setOnClickListener(this);

        // Range is today to three months ahead, matching the single-date picker.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, +3);
        Calendar lastYear = Calendar.getInstance();

        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        if (mDate == null) {
            mDate = new ArrayList<>();
        }
        // MULTIPLE mode lets several days be toggled, and withSelectedDates marks the incoming
        // list.
        calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(mDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                  mDate.add(date);
            }

            @Override
            public void onDateUnselected(Date date) {
                // remove drops the first element that Date.equals matches, which means the same
                // millisecond value.
                mDate.remove(date);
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
                    Intent intent = new Intent();
                    // The list is sent as a Serializable extra under "date", the key init reads.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
