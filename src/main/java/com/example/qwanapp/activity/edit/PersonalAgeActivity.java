/*
 * Lets the user pick a birth date with a three-level year, month and day picker and returns it as
 * an eight-digit yyyyMMdd string. The starting date arrives in the "da" extra, and myDa holds the
 * current choice. Whenever myDa changes, the age and star-sign labels are recomputed through
 * VerifyUtil. init builds three nested lists covering 1900 to the current year, so the indices the
 * picker reports map straight back to strings. Saving returns myDa with result code 2; leaving
 * with an unsaved change opens a confirm dialog instead of finishing.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.example.qwanapp.pb.VerifyUtil;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Calendar;

//出生日期
public class PersonalAgeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView top_view_back;
    private TextView top_view_title, top_view_true;
    private LinearLayout psesonalage_layout;
    private TextView psesonalage_age, psesonalage_con;
    /**
     * Built once at the end of init and shown when the date row is tapped.
     */
    OptionsPickerView pvOptions;
    /**
     * da is the date passed in and may be null; myDa is the current choice and stays "" until a
     * date is known. A difference between the two marks an unsaved change.
     */
    private String da = "";
    private String myDa = "";
    /**
     * Starting year for the picker when no date is given; with 2018 the year index is 2018-1900 =
     * 118. m and d stay 0 until a date is parsed.
     */
    private int y = 2018;
    private int m;
    private int d;
    private ShareDialog dialog;

    /**
     * Three parallel lists whose indices line up: options1Item_list.get(i) is year 1900+i,
     * options2Item_list.get(i) holds that year's months, and options3Item_list.get(i).get(j) holds
     * the days of month j+1 in that year.
     */
    ArrayList<String> options1Item_list = new ArrayList<String>();
    ArrayList<ArrayList<String>> options2Item_list = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<ArrayList<String>>> options3Item_list = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Scratch lists; each loop pass assigns a new instance before filling it.
     */
    ArrayList<String> options2Item;
    ArrayList<String> options3Item;
    ArrayList<ArrayList<String>> options3Item_listq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalage);
        init();
    }

    private void init() {
        da = getIntent().getStringExtra("da");
        dialog = new ShareDialog(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("个人信息");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("保存");
        psesonalage_layout = (LinearLayout) findViewById(R.id.psesonalage_layout);
        psesonalage_age = (TextView) findViewById(R.id.psesonalage_age);
        psesonalage_con = (TextView) findViewById(R.id.psesonalage_con);
        psesonalage_layout.setOnClickListener(this);
        // da must be yyyyMMdd: "19900215" gives y=1990, m=2, d=15. A shorter string makes
        // substring throw, and non-digits make parseInt throw. getAstro receives m and d without
        // zero padding here ("2", "15"), while the picker callback passes padded strings ("02",
        // "15").
        if (da != null && !"".equals(da)) {
            y = Integer.parseInt(da.substring(0, 4));
            m = Integer.parseInt(da.substring(4, 6));
            d = Integer.parseInt(da.substring(6, 8));
            psesonalage_age.setText(VerifyUtil.getAge(da.substring(0, 4), da.substring(4, 6)) + "岁");
            psesonalage_con.setText(VerifyUtil.getAstro("" + m, "" + d));
            myDa = da;
        }

        Calendar rightNow = Calendar.getInstance();
        Integer year = rightNow.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get month numbers 1 to 12.
        Integer month = rightNow.get(Calendar.MONTH) + 1;
        Integer day = rightNow.get(Calendar.DATE);

        for (int i = 1900; i <= year; i++) {
            options1Item_list.add(i+"");
        }

        for (int i = 1900; i <= year; i++) {
            options2Item = new ArrayList<String>();
            // For the current year, only months up to now are offered, so no future month can be
            // picked; days inside the current month are not capped at today.
            if (i == year) {
                for (int j = 1; j <= month; j++) {
                    // Zero padding, for example 3 becomes "03", keeps year, month and day joining
                    // into exactly eight digits.
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else {
                        options2Item.add(j + "");
                    }
                }
            } else {
                for (int j = 1; j <= 12; j++) {
                    if (j < 10) {
                        options2Item.add("0" + j);
                    } else {
                        options2Item.add(j + "");
                    }
                }
            }
            options2Item_list.add(options2Item);
        }

        // Day lists are 31 long for months 1, 3, 5, 7, 8, 10 and 12, and 30 long for 4, 6, 9 and
        // 11. February has 29 days when VerifyUtil.isRunnian(i) is true for that year and 28
        // otherwise.
        for (int i = 1900; i <= year; i++) {
            options3Item_listq = new ArrayList<ArrayList<String>>();
            // The current year gets only as many day lists as it has months, so each year's day
            // lists match its month list index for index.
            if (i == year) {
                for (int j = 1; j <= month; j++) {
                    options3Item = new ArrayList<String>();
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 2) {
                        if (VerifyUtil.isRunnian(i)) {
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        } else {
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        }
                    }

                    options3Item_listq.add(options3Item);
                }
            } else {
                // Past years get all twelve month day lists, built with the same month-length
                // rules as the current-year branch.
                for (int j = 1; j <= 12; j++) {
                    options3Item = new ArrayList<String>();
                    if (j == 1 || j == 3 || j == 5 || j == 7 || j == 8 || j == 10 || j == 12) {
                        for (int k = 1; k <= 31; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 4 || j == 6 || j == 9 || j == 11) {
                        for (int k = 1; k <= 30; k++) {
                            if (k < 10) {
                                options3Item.add("0" + k);
                            } else {
                                options3Item.add(k + "");
                            }
                        }
                    } else if (j == 2) {
                        if (VerifyUtil.isRunnian(i)) {
                            for (int k = 1; k <= 29; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        } else {
                            for (int k = 1; k <= 28; k++) {
                                if (k < 10) {
                                    options3Item.add("0" + k);
                                } else {
                                    options3Item.add(k + "");
                                }
                            }
                        }
                    }

                    options3Item_listq.add(options3Item);
                }
            }
            // One entry per year, in the same order as options1Item_list.
            options3Item_list.add(options3Item_listq);
        }

        // The callback maps the three picked indices back through the same lists: indices 90, 1,
        // 14 give "1990", "02", "15", so myDa becomes "19900215". The labels update at once, but
        // nothing is returned until save is tapped.
        pvOptions = new OptionsPickerBuilder(PersonalAgeActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String yy = options1Item_list.get(options1);
                String mm = options2Item_list.get(options1).get(option2);
                String dd = options3Item_list.get(options1).get(option2).get(options3);
                psesonalage_age.setText(VerifyUtil.getAge(yy, mm) + "岁");
                psesonalage_con.setText(VerifyUtil.getAstro(mm, dd));
                myDa = yy + mm + dd;
            }
        })
                .setTitleText("选择出生日期")
                .setContentTextSize(18)
                .setDividerColor(getResources().getColor(R.color.color_line))
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setLabels("年", "月", "日")
                .setCancelColor(getResources().getColor(R.color.color_gray_6))
                .setSubmitColor(Color.RED)
                .build();
        pvOptions.setPicker(options1Item_list, options2Item_list, options3Item_list);
        // The initial selection with no date is year index y-1900 and the first month and day.
        // With a date it is y-1900, m-1, d-1; for 1990-02-15 that is 90, 1, 14.
        if (TextUtils.isEmpty(da)){
            pvOptions.setSelectOptions(y-1900,0,0);
        }else{
            pvOptions.setSelectOptions(y-1900,m-1,d-1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Any difference from the starting date opens the confirm dialog instead of
                // closing the screen.
                if (!myDa.equals(da)) {
                    dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
                } else {
                    finish();
                    overridePendingTransition(R.anim.change_in,
                            R.anim.change_out);
                }
                break;
            case R.id.psesonalage_layout:
                pvOptions.show();
                break;
            case R.id.top_view_true:
                // An empty myDa means no date was passed in or picked, so there is nothing to
                // save.
                if (TextUtils.isEmpty(myDa)) {
                    ToastView toast = new ToastView(this, "请选择出生日期");
                    toast.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return;
                }
                // The caller receives the yyyyMMdd string under "da" with result code 2.
                Intent intent = new Intent();
                intent.putExtra("da", myDa);
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
                break;
        }
    }

    //按键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same unsaved-change rule as the top back button and consumes
        // the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!myDa.equals(da)) {
                dialog.publicDialog("提示", "退出将不保存修改信息，请问是否退出?", "确定", "取消");
            } else {
                finish();
                overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
