/*
 * Collects a booking's service date, adult and child counts and rental duration, then passes them,
 * with the service details it received, to ReserveRentBActivity. The date comes from
 * CalendarActivity under request code 200, and the duration and start time come from
 * LongTimeActivity under request code 400; onActivityResult accepts either only with result code
 * 2. The picker indexes and texts returned by LongTimeActivity are kept in fields and sent back on
 * the next visit, so that screen reopens at the last pick. Confirm checks the date, then the head
 * count, then the duration, and shows one toast for the first gap found.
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

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveRentAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;

    private LinearLayout reserve_day_layout;
    private TextView reserve_day;

    private ImageView chengren_jian;
    private ImageView chengren_jia;
    private TextView chengren_number;

    private ImageView ertong_jian;
    private ImageView ertong_jia;
    private TextView ertong_number;

    private LinearLayout reserve_longtime_layout;
    private TextView reserve_longtime;

    /**
     * Service details are read once in init and forwarded unchanged to ReserveRentBActivity on
     * confirm.
     */
    private String serviceId; //服务项目id
    private String serviceName;   //服务项目名称
    private String localId; //服务地区id
    private String localName;     //服务地区名称
    private String localIcon; //地区图标
    private String servicePrice;  //服务价格
    private String ruleContent;   //罚则
    private String serviceCity;   //服务区域代码
    private String serviceCityDesc;   //服务地点
    /**
     * Passed to LongTimeActivity as "schedule", where a non-empty value is shown as a note.
     */
    private String serviceSchedule;

    /**
     * Starts empty and time_two_set starts null; LongTimeActivity turns both into its placeholder,
     * so the first visit opens with nothing picked.
     */
    private String time_one_set = "";
    private String time_two_set;
    /**
     * Set only from LongTimeActivity's result; an empty mData or a zero hour blocks confirm.
     */
    private String mData;
    private double hour;

    /**
     * Adult and child counts; the minus buttons never take them below 0, and the plus buttons have
     * no upper bound.
     */
    int cr = 0;
    int et = 0;
    /**
     * Last date picked in the calendar, handed back to it on the next visit.
     */
    private Date date;
    private int startItemOne;
    /**
     * 8 matches LongTimeActivity's own default and opens its hour wheel at "9".
     */
    private int startItemTwo = 8;
    private int startItemThree;
    private int longItemOne;
    private int longItemTwo;
    /**
     * Formatted date text; it stays empty until a calendar result carries a non-null date, and
     * confirm tests it first.
     */
    private String bookDate = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_selection_a);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        serviceSchedule = intent.getStringExtra("serviceSchedule");
        serviceId = intent.getStringExtra("serviceId");
        serviceName = intent.getStringExtra("serviceName");
        localId = intent.getStringExtra("localId");
        localName = intent.getStringExtra("localName");
        localIcon = intent.getStringExtra("localIcon");
        servicePrice = intent.getStringExtra("servicePrice");
        ruleContent = intent.getStringExtra("ruleContent");
        serviceCity = intent.getStringExtra("serviceCity");
        serviceCityDesc = intent.getStringExtra("serviceCityDesc");

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("我要租TA");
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
        chengren_number.setText("" + cr);

        ertong_jian = (ImageView) findViewById(R.id.ertong_jian);
        ertong_jia = (ImageView) findViewById(R.id.ertong_jia);
        ertong_number = (TextView) findViewById(R.id.ertong_number);
        ertong_number.setText("" + et);

        reserve_longtime_layout = (LinearLayout) findViewById(R.id.reserve_longtime_layout);
        reserve_longtime_layout.setOnClickListener(this);
        reserve_longtime = (TextView) findViewById(R.id.reserve_longtime);

        reserve_longtime_layout.setVisibility(View.VISIBLE);

        chengren_jian.setOnClickListener(this);
        chengren_jia.setOnClickListener(this);
        ertong_jian.setOnClickListener(this);
        ertong_jia.setOnClickListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.reserve_day_layout:
                // The previous Date is attached only when one exists.
                Intent intent = new Intent(ReserveRentAActivity.this, CalendarActivity.class);
                if (date != null) {
                    intent.putExtra("date", date);
                }
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.chengren_jian:
                // The guard keeps the count at 0 or above; the text is refreshed even when nothing
                // changed.
                if (cr != 0) {
                    --cr;
                }
                chengren_number.setText(cr + "");
                break;
            case R.id.chengren_jia:
                ++cr;
                chengren_number.setText(cr + "");
                break;
            case R.id.ertong_jian:
                if (et != 0) {
                    --et;
                }
                ertong_number.setText(et + "");
                break;
            case R.id.ertong_jia:
                ++et;
                ertong_number.setText(et + "");
                break;
            case R.id.reserve_longtime_layout:
                // Sends back all nine values from the last result plus the schedule, so the picker
                // screen can compare against them to detect edits.
                Intent longIntent = new Intent(ReserveRentAActivity.this, LongTimeActivity.class);
                longIntent.putExtra("startItemOne", startItemOne);
                longIntent.putExtra("startItemTwo", startItemTwo);
                longIntent.putExtra("startItemThree", startItemThree);
                longIntent.putExtra("longItemOne", longItemOne);
                longIntent.putExtra("longItemTwo", longItemTwo);
                longIntent.putExtra("time_one_set", time_one_set);
                longIntent.putExtra("time_two_set", time_two_set);
                longIntent.putExtra("hour", hour);
                longIntent.putExtra("mData", mData);
                longIntent.putExtra("schedule",serviceSchedule);
                startActivityForResult(longIntent, 400);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.top_view_true:
               // Checks run in this order and stop at the first missing piece: date, then at least
               // one person, then a start time and a non-zero duration.
               if (TextUtils.isEmpty(bookDate)) {
                    ToastView toast = new ToastView(ReserveRentAActivity.this, "请选择服务日期");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ((cr == 0) && (et == 0)) {
                    ToastView toast = new ToastView(ReserveRentAActivity.this, "请选择服务人数");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (TextUtils.isEmpty(mData) || (hour == 0)) {
                    ToastView toast = new ToastView(ReserveRentAActivity.this, "请选择租期时长");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The "from" extra tags this hand-off as "localdetail"; this screen finishes
                    // after starting the next one, so it is no longer on the back stack.
                    Intent tolocation = new Intent(ReserveRentAActivity.this, ReserveRentBActivity.class);
                    tolocation.putExtra("from", "localdetail");
                    tolocation.putExtra("serviceId", serviceId);
                    tolocation.putExtra("serviceName", serviceName);
                    tolocation.putExtra("localId", localId);
                    tolocation.putExtra("localName", localName);
                    tolocation.putExtra("localIcon", localIcon);
                    tolocation.putExtra("servicePrice", servicePrice);
                    tolocation.putExtra("ruleContent", ruleContent);
                    tolocation.putExtra("serviceCity", serviceCity);
                    tolocation.putExtra("serviceCityDesc", serviceCityDesc);
                    tolocation.putExtra("cr", cr);
                    tolocation.putExtra("et", et);
                    tolocation.putExtra("bookDate", bookDate);
                    tolocation.putExtra("mData", mData);
                    tolocation.putExtra("hour", hour);
                    startActivity(tolocation);
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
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
        // Both child screens reply with result code 2; any other code, such as a child closed with
        // back, leaves all fields as they were.
        if (resultCode == 2) {
            if (requestCode == 200) {
                // A null date leaves bookDate and the label untouched.
                date = (Date) data.getSerializableExtra("date");
                if (date != null) {
                    bookDate = DateUtils.dateToString(date);
                    reserve_day.setText(bookDate);
                }
            }
            if (requestCode == 400) {
                startItemOne = data.getIntExtra("startItemOne", 0);
                startItemTwo = data.getIntExtra("startItemTwo", 0);
                startItemThree = data.getIntExtra("startItemThree", 0);
                longItemOne = data.getIntExtra("longItemOne", 0);
                longItemTwo = data.getIntExtra("longItemTwo", 0);
                time_one_set = data.getStringExtra("time_one_set");
                time_two_set = data.getStringExtra("time_two_set");
                mData = data.getStringExtra("mData");
                hour = data.getDoubleExtra("hour", 0);
                // Only the duration text is shown here; the start time travels in mData and
                // time_one_set.
                reserve_longtime.setText(time_two_set);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leaves at once, with no unsaved-changes prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
