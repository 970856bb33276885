/*
 * Shows a guide page under a titled top bar with two actions: the back arrow finishes with a
 * slide-left animation, and the noob_choose text opens IndigeneActivity.
 */
package com.example.qwanapp.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 新手攻略
 */
public class NoobActivity extends BaseActivity implements OnClickListener {
    private ImageView top_view_back;
    private TextView top_view_title,noob_choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noob);
        init();
    }

    private void init() {
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("新手攻略");
        // noob_choose is the page's only link to another screen, and its click is handled in
        // onClick.
        noob_choose=(TextView) findViewById(R.id.noob_choose);
        noob_choose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.noob_choose:
                // The int extra "way" is set to 0 for IndigeneActivity to read. finish is not
                // called, so this guide stays on the back stack and returning comes back to it.
                Intent intent=new Intent(this,IndigeneActivity.class);
                intent.putExtra("way",0);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in,R.anim.change_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled like the top-bar back arrow, with the same
        // push_left animations.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
