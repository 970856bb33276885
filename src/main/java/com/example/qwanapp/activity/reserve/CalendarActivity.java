/*
 * Lets the user pick one service date between today and three months ahead in a
 * CalendarPickerView, keeping the latest pick in mDate. Confirming returns that date under "date"
 * with result code 2. The incoming "date" extra seeds the selection unless it lies before today.
 * The back arrow and the hardware back key close without a result, and confirming with nothing
 * picked only shows a toast. Subclasses change only the title, through title().
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.component.CalendarPickerView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Calendar;
import java.util.Date;

/**
 * 租当地人（我要租TA）：选择服务日期（单选，今天起三个月内），结果码 2 带回 "date"。
 * ReserveRentAActivity 以请求码 200 打开，带上次选的 "date" 时预先选中。
 */
public class CalendarActivity extends BaseActivity implements OnClickListener {
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView buttom_view_true;

    private CalendarPickerView calendar;
    /**
     * Current selection. It is null until a date is chosen or a still-valid earlier date is passed
     * in, and the confirm button refuses to finish while it is null.
     */
    private Date mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_rent);
        init();
    }

    private void init() {
        mDate = (Date) getIntent().getSerializableExtra("date");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText(title());
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        buttom_view_true = (TextView) findViewById(R.id.buttom_view_true);
        buttom_view_true.setOnClickListener(this);

        // 只能订今天及以后的日期
        Calendar today = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();
        // Upper bound of the picker range, three calendar months after the current moment.
        lastDay.add(Calendar.MONTH, +3);
        // 上次选的日期已经过去时不再预选
        if (mDate != null && mDate.before(today.getTime()) && !isToday(mDate)) {
            mDate = null;
        }

        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        // Chained setup: init fixes the range, inMode limits the picker to one date, and
        // withSelectedDate seeds the earlier pick.
        calendar.init(today.getTime(), lastDay.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(mDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Only the select callback updates mDate. Unselecting leaves the last date in
                // place, so confirm still returns it.
                mDate = date;
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    /**
     * Compares year and day-of-year in the default time zone and ignores the time of day, so two
     * times on the same calendar day match.
     */
    private boolean isToday(Date date) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(date);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.buttom_view_true:
                if (mDate == null) {
                    ToastView toast = new ToastView(this, "请选择日期");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("date", mDate);
                // The result code is 2, not RESULT_OK, and callers must check for this value
                // before reading "date".
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            default:
                break;
        }
    }

    /** 标题栏文字 */
    protected String title() {
        return "选择服务日期";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回不带结果，调用方保留原来的日期
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
