/*
 * Shows a fixed list of report categories for one target and hands the chosen category on to
 * SubmissionActivity. The target id and report type are read from the launching intent in init and
 * forwarded unchanged with each choice. A tap on any category row goes through onClick to
 * toSubmission, which starts SubmissionActivity for result with request code 100. When that screen
 * returns result code 2, onActivityResult closes this screen too. The top bar back button and the
 * hardware back key both finish with the same change_in/change_out transition.
 */
package com.example.qwanapp.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

public class AccusationActivity extends BaseActivity implements View.OnClickListener{

    private TextView top_view_title;
    private ImageView top_view_back;
    private LinearLayout sqds_layout,zzmg_layout,wffz_layout,yrbs_layout,
            qfys_layout,wcn_layout,zy_layout,rmmm_layout,other_layout;

    /**
     * Both values come from the launching intent and are never changed here, only copied into each
     * SubmissionActivity intent; if the caller leaves them out they stay null and are forwarded as
     * null extras.
     */
    private String targetId;
    private String accusationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accusation);
        init();
    }

    /**
     * Runs after setContentView in onCreate because every findViewById here looks in
     * activity_accusation; a lookup before that would return null and the listener calls would
     * fail.
     */
    private void init(){
        Intent intent=getIntent();
        targetId=intent.getStringExtra("targetId");
        accusationType=intent.getStringExtra("accusationType");
        top_view_title= (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("举报");
        top_view_back= (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        sqds_layout= (LinearLayout) findViewById(R.id.sqds_layout);
        zzmg_layout= (LinearLayout) findViewById(R.id.zzmg_layout);
        wffz_layout= (LinearLayout) findViewById(R.id.wffz_layout);
        yrbs_layout= (LinearLayout) findViewById(R.id.yrbs_layout);
        qfys_layout= (LinearLayout) findViewById(R.id.qfys_layout);
        wcn_layout= (LinearLayout) findViewById(R.id.wcn_layout);
        zy_layout= (LinearLayout) findViewById(R.id.zy_layout);
        rmmm_layout= (LinearLayout) findViewById(R.id.rmmm_layout);
        other_layout= (LinearLayout) findViewById(R.id.other_layout);

        sqds_layout.setOnClickListener(this);
        zzmg_layout.setOnClickListener(this);
        wffz_layout.setOnClickListener(this);
        yrbs_layout.setOnClickListener(this);
        qfys_layout.setOnClickListener(this);
        wcn_layout.setOnClickListener(this);
        zy_layout.setOnClickListener(this);
        rmmm_layout.setOnClickListener(this);
        other_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each category row maps to exactly one fixed label, which becomes the "str" extra; the
        // back button case finishes with the same transition as the back key.
        switch (v.getId()){
            case R.id.sqds_layout:
                toSubmission("色情低俗");
                break;
            case R.id.zzmg_layout:
                toSubmission("政治敏感");
                break;
            case R.id.wffz_layout:
                toSubmission("违法犯罪");
                break;
            case R.id.yrbs_layout:
                toSubmission("引人不适");
                break;
            case R.id.qfys_layout:
                toSubmission("侵犯隐私");
                break;
            case R.id.wcn_layout:
                toSubmission("未成年人不当行为");
                break;
            case R.id.zy_layout:
                toSubmission("造谣传谣、涉嫌欺诈");
                break;
            case R.id.rmmm_layout:
                toSubmission("辱骂诽谤");
                break;
            case R.id.other_layout:
                toSubmission("其他");
                break;
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }
    }

    /**
     * The label goes under "str" and the two intent values under their original keys. Request code
     * 100 is the value onActivityResult checks, so the two must be changed together.
     */
    private void toSubmission(String type){
        Intent i=new Intent(this, SubmissionActivity.class);
        i.putExtra("str", type);
        i.putExtra("targetId",targetId);
        i.putExtra("accusationType",accusationType);
        startActivityForResult(i,100);
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed. Result 2 for request 100 closes this list as well, so after a
        // submission the user goes straight back to the screen that opened it. Any other outcome,
        // such as backing out of SubmissionActivity, leaves the list open for another choice.
        if (resultCode==2&&requestCode==100){
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing here with the override gives the back key the same exit animation as the
            // top bar button, instead of the default transition.
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
