/*
 * Collects a service date and adult/child counts, then moves to the next booking step. init reads
 * lineId, localId, localselection and bookDates from the launching Intent. A non-empty localId
 * switches the screen into a capped mode, where person limits the total count. Tapping the date
 * row opens a calendar with request code 200, and onActivityResult stores the returned Date and
 * its formatted bookDate. The confirm button checks both the date and the counts, forwards them to
 * ChooseLocalActivity or ReserveSelectionCActivity, and then finishes.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.selection.ChooseLocalActivity;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSelectionAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private TextView top_view_title, top_view_true;
    private ImageView top_view_back;
    private LinearLayout reserve_day_layout;
    private TextView reserve_day;
    private ImageView chengren_jian, chengren_jia, ertong_jian, ertong_jia;
    private TextView chengren_number, ertong_number, server_number;
    /**
     * Last date returned by a calendar screen. It is passed back to the calendar on the next
     * launch and stays null until the first result arrives.
     */
    Date date;
    /**
     * Counts changed by the plus and minus buttons. They never drop below zero because each minus
     * branch checks for zero first.
     */
    int adultCount = 0, childCount = 0;
    private String lineId, localId, bookDates;
    /**
     * Upper bound on adultCount + childCount, parsed from localselection.recievePerson. Zero means
     * no cap, which is the case whenever localId is empty.
     */
    private int person = 0;
    private LOCALSELECTION localselection = new LOCALSELECTION();

    /**
     * Formatted form of date. It stays empty until a calendar returns a date, and the confirm
     * button will not proceed while it is empty.
     */
    private String bookDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_selection_a);
        init();
    }

    /**
     * Reads the Intent extras, binds the layout's views, shows the starting zero counts and
     * registers this activity as the click listener for every control.
     */
    private void init() {
        lineId = getIntent().getStringExtra("lineId");
        localId = getIntent().getStringExtra("localId");
        localselection = (LOCALSELECTION) getIntent().getSerializableExtra("localselection");
        // The cap is read only when a localId was supplied; otherwise person stays 0 and the plus
        // buttons add without limit.
        if (!TextUtils.isEmpty(localId)) {
            person = Integer.parseInt(localselection.recievePerson);
        }
        // Used only by CalendarInSelectionActivity, which receives it when serviceDateType is not
        // "1".
        bookDates = getIntent().getStringExtra("bookDates");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("服务人数");
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        reserve_day_layout = (LinearLayout) findViewById(R.id.reserve_day_layout);
        reserve_day_layout.setOnClickListener(this);
        reserve_day = (TextView) findViewById(R.id.reserve_day);

        chengren_jian = (ImageView) findViewById(R.id.chengren_jian);
        chengren_jia = (ImageView) findViewById(R.id.chengren_jia);
        chengren_number = (TextView) findViewById(R.id.chengren_number);
        chengren_number.setText(adultCount + "");

        ertong_jian = (ImageView) findViewById(R.id.ertong_jian);
        ertong_jia = (ImageView) findViewById(R.id.ertong_jia);
        ertong_number = (TextView) findViewById(R.id.ertong_number);
        ertong_number.setText(childCount + "");
        server_number = (TextView) findViewById(R.id.server_number);
        // The maximum-guests hint appears only in capped mode and shows the raw recievePerson
        // text, not the parsed person.
        if (!TextUtils.isEmpty(localId)) {
            server_number.setText("最多可接待人数:" + localselection.recievePerson + "人");
            server_number.setVisibility(View.VISIBLE);
        }

        chengren_jian.setOnClickListener(this);
        chengren_jia.setOnClickListener(this);
        ertong_jian.setOnClickListener(this);
        ertong_jia.setOnClickListener(this);
    }

    /**
     * Required by BusinessResponse. This screen sends no requests, so the callback does nothing.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    }

    /**
     * Handles every tap by view id. Counter taps update their TextView at once, while date and
     * confirm taps leave this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                ReserveSelectionAActivity.this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.reserve_day_layout:
                // Without a localId the plain calendar opens. All three calendar launches use
                // request code 200, so onActivityResult treats their results the same way.
                if (TextUtils.isEmpty(localId)) {
                    Intent rday_intent = new Intent(ReserveSelectionAActivity.this, CalendarSelectionActivity.class);
                    if (date != null) {
                        rday_intent.putExtra("date", date);
                    }
                    startActivityForResult(rday_intent, 200);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                } else {
                    // With a localId, serviceDateType "1" selects the plain calendar. Any other
                    // value, null included, selects CalendarInSelectionActivity, which also
                    // receives bookDates.
                    if ("1".equals(localselection.serviceDateType)) {
                        Intent rday_intent1 = new Intent(ReserveSelectionAActivity.this, CalendarSelectionActivity.class);
                        if (date != null) {
                            rday_intent1.putExtra("date", date);
                        }
                        startActivityForResult(rday_intent1, 200);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        Intent rday_intent1 = new Intent(ReserveSelectionAActivity.this, CalendarInSelectionActivity.class);
                        rday_intent1.putExtra("bookDates", bookDates);
                        if (date != null) {
                            rday_intent1.putExtra("date", date);
                        }
                        startActivityForResult(rday_intent1, 200);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
                break;

            case R.id.chengren_jian:
                // The decrement stops at zero, and the TextView is refreshed even when the count
                // did not change.
                if (adultCount != 0) {
                    adultCount--;
                }
                chengren_number.setText(adultCount + "");
                break;

            case R.id.chengren_jia:
                if (person != 0) {
                    // The cap covers both counts together. With person 4, adultCount 3 and
                    // childCount 1, the sum 4 is not below 4, so a toast reports the limit and
                    // adultCount stays 3.
                    if ((adultCount + childCount) < person) {
                        adultCount++;
                        chengren_number.setText(adultCount + "");
                    } else {
                        ToastView toast = new ToastView(this, "该服务最多可预定" + person + "人");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    adultCount++;
                    chengren_number.setText(adultCount + "");
                }
                break;

            case R.id.ertong_jian:
                if (childCount != 0) {
                    childCount--;
                }
                ertong_number.setText(childCount + "");
                break;

            case R.id.ertong_jia:
                // Same shared cap as the adult button, so raising either count uses up the same
                // person allowance.
                if (person != 0) {
                    if ((adultCount + childCount) < person) {
                        childCount++;
                        ertong_number.setText(childCount + "");
                    } else {
                        ToastView toast = new ToastView(this, "该服务最多可预定" + person + "人");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    childCount++;
                    ertong_number.setText(childCount + "");
                }
                break;

            case R.id.top_view_true:
                // The date is checked before the counts, so when neither is chosen only the date
                // prompt appears.
                if (TextUtils.isEmpty(bookDate)) {
                    ToastView toast = new ToastView(this, "请选择服务日期");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (adultCount == 0 && childCount == 0) {
                    ToastView toast = new ToastView(this, "请选择服务人数");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Without a localId the next screen is ChooseLocalActivity, which receives
                    // lineId. With a localId, localselection goes straight to
                    // ReserveSelectionCActivity tagged from=localdetail.
                    if (TextUtils.isEmpty(localId)) {
                        Intent cl_intent = new Intent(ReserveSelectionAActivity.this, ChooseLocalActivity.class);
                        cl_intent.putExtra("lineId", lineId);
                        cl_intent.putExtra("cr", adultCount);
                        cl_intent.putExtra("et", childCount);
                        cl_intent.putExtra("bookDate", bookDate);
                        startActivity(cl_intent);
                        overridePendingTransition(R.anim.change_in, R.anim.change_out);
                        // finish() after startActivity removes this screen from the back stack, so
                        // going back from the next step skips it.
                        finish();
                    } else {
                        Intent cl_intent = new Intent(ReserveSelectionAActivity.this, ReserveSelectionCActivity.class);
                        cl_intent.putExtra("localselection", localselection);
                        cl_intent.putExtra("from", "localdetail");
                        cl_intent.putExtra("cr", adultCount);
                        cl_intent.putExtra("et", childCount);
                        cl_intent.putExtra("bookDate", bookDate);
                        startActivity(cl_intent);
                        overridePendingTransition(R.anim.change_in, R.anim.change_out);
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Calendar screens report a chosen date with resultCode 2. Any other code, including a
        // cancel, leaves the previous date and bookDate unchanged.
        if (resultCode == 2) {
            switch (requestCode) {
                case 200:
                    date = (Date) data.getSerializableExtra("date");
                    // A null date also keeps the earlier bookDate and label, so a result without a
                    // date does not clear an earlier choice.
                    if (date != null) {
                        // The same formatted string is shown in the label and later sent as
                        // bookDate, so the two always match.
                        bookDate = DateUtils.dateToString(date);
                        reserve_day.setText(bookDate);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed so it uses the same exit animation as the top-bar back
        // button. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReserveSelectionAActivity.this.finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
