/*
 * Collects one or more service dates and adult/child counts for a service, then forwards them to
 * ReserveSpecialBActivity. init copies thirteen string extras from the launching Intent, and
 * onClick passes them on unchanged under the same keys. The date row opens CalendarTeseActivity
 * with request code 200. onActivityResult turns the returned list of Dates into a comma-joined
 * bookDate and a shortened label. Counts have no upper limit on this screen.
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
import com.example.qwanapp.pb.DateUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSpecialAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private TextView top_view_title, top_view_true;
    private ImageView top_view_back;
    private LinearLayout reserve_day_layout;
    private TextView reserve_day;
    private ImageView chengren_jian, chengren_jia, ertong_jian, ertong_jia;
    private TextView chengren_number, ertong_number;
    int adultCount = 0, childCount = 0;
    /**
     * Dates last returned by CalendarTeseActivity and sent back to it on the next launch. The list
     * starts empty, not null.
     */
    private ArrayList<Date> date = new ArrayList<Date>();
    /**
     * The dates joined by commas in list order. It is rebuilt on each calendar result and must be
     * non-empty before confirming.
     */
    private String bookDate = "";

    /**
     * Service and local details read in init and forwarded unchanged to ReserveSpecialBActivity.
     * This screen uses them for nothing else.
     */
    private String serviceId, serviceName, cover, localId, localName, localIcon, servicePrice, ruleContent,
            serviceCity, serviceCityDesc, serviceDuration, chargeLogo, startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_reserve_selection_a layout as ReserveSelectionAActivity, so the
        // view ids bound in init match that screen's.
        setContentView(R.layout.activity_reserve_selection_a);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        serviceId = intent.getStringExtra("serviceId");
        serviceName = intent.getStringExtra("serviceName");
        cover = intent.getStringExtra("cover");
        localId = intent.getStringExtra("localId");
        localName = intent.getStringExtra("localName");
        localIcon = intent.getStringExtra("localIcon");
        servicePrice = intent.getStringExtra("servicePrice");
        ruleContent = intent.getStringExtra("ruleContent");
        serviceCity = intent.getStringExtra("serviceCity");
        serviceCityDesc = intent.getStringExtra("serviceCityDesc");
        serviceDuration = intent.getStringExtra("serviceDuration");
        chargeLogo = intent.getStringExtra("chargeLogo");
        startTime = intent.getStringExtra("startTime");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("预约服务");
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

        chengren_jian.setOnClickListener(this);
        chengren_jia.setOnClickListener(this);
        ertong_jian.setOnClickListener(this);
        ertong_jia.setOnClickListener(this);
    }

    /**
     * Required by BusinessResponse. No request is sent here, so the body is empty.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                ReserveSpecialAActivity.this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.reserve_day_layout:
                // Every date pick goes through CalendarTeseActivity, with request code 200 and the
                // current list.
                Intent rday_intent = new Intent(ReserveSpecialAActivity.this, CalendarTeseActivity.class);
                if (date != null) {
                    rday_intent.putExtra("date", date);
                }
                startActivityForResult(rday_intent, 200);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.chengren_jian:
                // Minus buttons stop at zero; the plus buttons on this screen have no cap.
                if (adultCount != 0) {
                    adultCount--;
                }
                chengren_number.setText(adultCount + "");
                break;

            case R.id.chengren_jia:
                adultCount++;
                chengren_number.setText(adultCount + "");
                break;

            case R.id.ertong_jian:
                if (childCount != 0) {
                    childCount--;
                }
                ertong_number.setText(childCount + "");
                break;

            case R.id.ertong_jia:
                childCount++;
                ertong_number.setText(childCount + "");
                break;

            case R.id.top_view_true:
                // The date is checked before the counts, so only the first missing item is
                // reported.
                if (TextUtils.isEmpty(bookDate)) {
                    ToastView toast = new ToastView(this, "请选择服务日期");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (adultCount == 0 && childCount == 0) {
                    ToastView toast = new ToastView(this, "请选择服务人数");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent cl_intent = new Intent(ReserveSpecialAActivity.this, ReserveSpecialBActivity.class);
                    // The from=localdetail value and the cr, et and bookDate keys match what
                    // ReserveSelectionAActivity sends to its own next step.
                    cl_intent.putExtra("from", "localdetail");
                    cl_intent.putExtra("serviceId", serviceId);
                    cl_intent.putExtra("serviceName", serviceName);
                    cl_intent.putExtra("cover", cover);
                    cl_intent.putExtra("localId", localId);
                    cl_intent.putExtra("localName", localName);
                    cl_intent.putExtra("localIcon", localIcon);
                    cl_intent.putExtra("servicePrice", servicePrice);
                    cl_intent.putExtra("ruleContent", ruleContent);
                    cl_intent.putExtra("serviceCity", serviceCity);
                    cl_intent.putExtra("serviceCityDesc", serviceCityDesc);
                    cl_intent.putExtra("serviceDuration", serviceDuration);
                    cl_intent.putExtra("chargeLogo", chargeLogo);
                    cl_intent.putExtra("startTime", startTime);
                    cl_intent.putExtra("cr", adultCount);
                    cl_intent.putExtra("et", childCount);
                    cl_intent.putExtra("bookDate", bookDate);
                    startActivity(cl_intent);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                    // Finishing removes this screen from the back stack once the next step starts.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 2 counts as a selection; other codes keep the earlier list and label.
        if (resultCode == 2) {
            switch (requestCode) {
                case 200:
                    // The extra replaces the whole list, and bookDate is reset first so new dates
                    // are not added after the earlier selection.
                    date = (ArrayList<Date>) data.getSerializableExtra("date");
                    bookDate = "";
                    // A null or empty list leaves bookDate empty and restores the prompt label, so
                    // confirming asks for a date again.
                    if (date != null && date.size() != 0) {
                        String sshow = "";
                        // bookDate gets every date, but the label shows at most two followed by an
                        // ellipsis. For dates d1, d2, d3 the label is d1,d2... and bookDate is
                        // d1,d2,d3. One date shows as d1, and two show as d1,d2...
                        for (int i = 0; i < date.size(); i++) {
                            if (i == 0) {
                                bookDate += DateUtils.dateToString(date.get(i));
                                sshow += DateUtils.dateToString(date.get(i));
                            } else {
                                if (i == 1) {
                                    sshow += "," + DateUtils.dateToString(date.get(i)) + "...";
                                }
                                bookDate += "," + DateUtils.dateToString(date.get(i));
                            }
                        }
                        reserve_day.setText(sshow);
                    } else {
                        reserve_day.setText("请选择日期");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the screen finishes with the same animation as the top-bar
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReserveSpecialAActivity.this.finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
