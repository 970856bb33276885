/*
 * Lets the user pick a start time and a rental duration with two wheel pickers, then returns both
 * to the screen that opened it. init reads the previous picks from the launching Intent, turns
 * empty or missing texts into the "请选择" placeholder, fills the wheel lists and builds both pickers
 * at the saved indexes. Each picker's select listener updates its wheel indexes, its display text
 * and a derived value: mData, a 24-hour "HH:mm" string, for the start time, and hour, a number of
 * hours, for the duration. Confirm returns everything with result code 2 only when neither text is
 * still the placeholder. Back and the top-left button leave at once only when both texts equal
 * what came in.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.pb.ShareDialog;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class LongTimeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;

    private TextView timestart_choose;
    private LinearLayout timestart_layout;
    private LinearLayout longtime_layout;
    private TextView longtime_choose;

    /**
     * Prompt shown when the user tries to leave with changed picks; built once in init.
     */
    private ShareDialog dialog;
    //定义三个级别的数据源
    ArrayList<String> one1_list = new ArrayList<>();
    /**
     * Hour wheel "1".."12"; index i holds hour i+1, so the default start index 8 shows "9".
     */
    ArrayList<String> one2_list = new ArrayList<>();
    /**
     * Minute wheel "00".."59", zero-padded so each index equals its minute value.
     */
    ArrayList<String> one3_list = new ArrayList<>();

    /**
     * Duration hours "0小时".."24小时", 25 entries; index equals the hour count, which the duration
     * listener relies on when it sets hour = options1.
     */
    ArrayList<String> two1_list = new ArrayList<>();
    /**
     * Half-hour wheel with two entries: index 0 adds nothing and index 1 adds 0.5 hour.
     */
    ArrayList<String> two2_list = new ArrayList<>();

    OptionsPickerView pvOptionsOne;
    OptionsPickerView pvOptionsTwo;

    /**
     * Wheel indexes of the start picker; they and longItemOne/Two are sent back so the next visit
     * opens at the same place.
     */
    int startItemOne;
    int startItemTwo;
    int startItemThree;
    int longItemOne;
    int longItemTwo;
    /**
     * The *_get strings keep what the screen opened with and the *_set strings what is picked now;
     * comparing each pair tells whether anything changed before leaving.
     */
    String time_one_set;
    String time_one_get;
    String time_two_set;
    String time_two_get;
    /**
     * Start time in 24-hour "HH:mm" form; only the start picker rewrites it, so if only the
     * duration changes, the incoming value is returned as is.
     */
    String mData;
    /**
     * Duration in hours, whole or half, e.g. 2.5.
     */
    double hour;
    public String schedule;
    private TextView longtime_schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longtime);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        schedule = intent.getStringExtra("schedule");
        startItemOne = intent.getIntExtra("startItemOne",0);
        // Default 8 selects hour "9" on the hour wheel when the caller sends no index.
        startItemTwo = intent.getIntExtra("startItemTwo",8);
        startItemThree = intent.getIntExtra("startItemThree",0);
        longItemOne = intent.getIntExtra("longItemOne",0);
        longItemTwo = intent.getIntExtra("longItemTwo",0);
        time_one_get =  intent.getStringExtra("time_one_set");
        time_two_get =  intent.getStringExtra("time_two_set");
        mData =  intent.getStringExtra("mData");
        hour = intent.getDoubleExtra("hour",0);

        // Empty or missing texts become the "请选择" placeholder, which the confirm step later tests
        // to know that nothing was picked.
        if (("".equals(time_one_get))|| (time_one_get==null)){
            time_one_get = "请选择";
        }
        if (("".equals(time_two_get))|| (time_two_get==null)){
            time_two_get = "请选择";
        }
        // Starting each *_set equal to its *_get means that leaving without a pick counts as
        // unchanged.
        time_one_set = time_one_get;
        time_two_set = time_two_get;

        dialog = new ShareDialog(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("租期时长");

        top_view_back = (ImageView)findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView)findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);

        timestart_layout = (LinearLayout)this.findViewById(R.id.timestart_layout);
        timestart_choose = (TextView)this.findViewById(R.id.timestart_choose);
        timestart_choose.setText(time_one_get);

        longtime_layout = (LinearLayout)this.findViewById(R.id.longtime_layout);
        longtime_schedule = (TextView)this.findViewById(R.id.longtime_schedule);
        // A non-empty schedule is shown with a "*服务档期：" prefix; an empty one hides the row.
        if (schedule.isEmpty()){
            longtime_schedule.setVisibility(View.GONE);
        } else {
            longtime_schedule.setVisibility(View.VISIBLE);
            longtime_schedule.setText("*服务档期："+schedule);
        }
        longtime_choose = (TextView)this.findViewById(R.id.longtime_choose);
        longtime_choose.setText(time_two_get);

        timestart_layout.setOnClickListener(this);
        longtime_layout.setOnClickListener(this);

        // Index 0 of this wheel is morning and index 1 afternoon; the start listener converts the
        // 12-hour pick to 24-hour time by these indexes.
        one1_list.add("上午");
        one1_list.add("下午");
        for(int i=1;i<=12;i++) one2_list.add(""+i);
        for(int i=0;i<=59;i++) {
            if (i < 10) {
                one3_list .add("0"+i);
            }else {
                one3_list .add(""+i);
            }
        }
        for(int i=0;i<=24;i++) two1_list.add(i+"小时");
        two2_list.add("00分钟");
        two2_list.add("30分钟");

        //初始化
        pvOptionsOne = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Saves the indexes, then shows the pick as text; for options (1, 5, 45) that is
                // "下午 6:45".
                startItemOne = options1;
                startItemTwo = option2;
                startItemThree = options3;
                time_one_set = one1_list.get(options1)+" "+one2_list.get(option2)+":"+one3_list.get(options3);
                timestart_choose.setText(time_one_set);
                // Index 0 is morning: the hour is left-padded, so 9 becomes "09", and 12 in the
                // morning is midnight, "00:mm".
                if (options1 == 0) {
                    if (Integer.parseInt(one2_list.get(option2)) < 10) {
                        mData = "0" + one2_list.get(option2) + ":" + one3_list.get(options3);
                    } else if (Integer.parseInt(one2_list.get(option2)) == 12) {
                        mData = "00" + ":" + one3_list.get(options3);
                    } else {
                        mData = one2_list.get(option2) + ":" + one3_list.get(options3);
                    }
                } else if (options1 == 1) {
                    // Index 1 is afternoon: 12 is added, so 3 becomes 15. Afternoon 12 is noon,
                    // which is written as "12".
                    int h = Integer.parseInt(one2_list.get(option2)) + 12;
                    // Continuing (1, 5, 45): h = 6 + 12 = 18, giving mData "18:45".
                    if (h == 24) {
                        mData = "12" + ":" + one3_list.get(options3);
                    } else {
                        mData = h + ":" + one3_list.get(options3);
                    }
                }
            }
        })
                .setTitleText("选择开始时间")//标题
                .setContentTextSize(18)//滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setCancelColor(getResources().getColor(R.color.color_gray_6))//取消按钮文字颜色
                .setSubmitColor(0xFFFF0000)
                .setCyclic(false, false, false)//循环与否
                .build();

        pvOptionsOne.setNPicker(one1_list,one2_list,one3_list);
        pvOptionsOne.setSelectOptions(startItemOne,startItemTwo,startItemThree);

        //初始化
        pvOptionsTwo = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Options (2, 1) give "2.5小时" and hour 2.5; (3, 0) give "3小时" and hour 3. Picking
                // "0小时" with "00分钟" sets hour 0, which this screen accepts but the reserve
                // screen's confirm step rejects.
                longItemOne = options1;
                longItemTwo = option2;
                if (option2 == 0){
                    time_two_set = two1_list.get(options1);
                    hour = options1;
                }else if (option2 == 1){
                    time_two_set = options1+".5小时";
                    hour = options1+0.5;
                }
                longtime_choose.setText(time_two_set);
            }
        })
                .setTitleText("选择租期时长")//标题
                .setContentTextSize(18)//滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setCancelColor(getResources().getColor(R.color.color_gray_6))//取消按钮文字颜色
                .setSubmitColor(0xFFFF0000)
                .setCyclic(false, false, false)//循环与否
                .build();

        // Only two wheels are used; null leaves out the third, and setSelectOptions takes the two
        // saved indexes.
        pvOptionsTwo.setNPicker(two1_list,two2_list,null);
        pvOptionsTwo.setSelectOptions(longItemOne, longItemTwo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Unchanged picks leave without saving; any change goes to the ShareDialog prompt
                // instead.
                if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
                }
                break;
            case R.id.timestart_layout:
                pvOptionsOne.show();
                break;
            case R.id.longtime_layout:
                pvOptionsTwo.show();
                break;
            case R.id.top_view_true:
                // Checks the start time first, then the duration, so only one toast shows per tap.
                if ("请选择".equals(time_one_set)){
                    ToastView toast = new ToastView(LongTimeActivity.this, "请选择开始时间");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if ("请选择".equals(time_two_set)){
                    ToastView toast = new ToastView(LongTimeActivity.this, "请选择租期时长");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Result code 2 is the value the reserve screen checks before reading these
                    // extras; the indexes and texts go back so it can reopen this screen in the
                    // same state.
                    Intent intent = new Intent();
                    intent.putExtra("startItemOne",startItemOne);
                    intent.putExtra("startItemTwo",startItemTwo);
                    intent.putExtra("startItemThree",startItemThree);
                    intent.putExtra("longItemOne",longItemOne);
                    intent.putExtra("longItemTwo",longItemTwo);
                    intent.putExtra("time_one_set",time_one_set);
                    intent.putExtra("time_two_set",time_two_set);
                    intent.putExtra("hour",hour);
                    intent.putExtra("mData",mData);
                    setResult(2,intent);
                    finish();
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes whichever picker is open; only with none open does it apply the
            // same unchanged-or-prompt rule as the top-left button. The key is consumed in every
            // case.
            if (pvOptionsOne.isShowing()){
                pvOptionsOne.dismiss();
            }else if (pvOptionsTwo.isShowing()){
                pvOptionsTwo.dismiss();
            }else {
                if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
