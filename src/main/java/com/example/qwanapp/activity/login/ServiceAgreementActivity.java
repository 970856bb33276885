/*
 * Static service-agreement screen that sets its title and shows a close icon; the icon and the
 * hardware back key both close it with the same transition.
 */
package com.example.qwanapp.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView top_view_back;
    private TextView top_view_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceagreement);
        init();
    }

    private void init() {
        top_view_title = (TextView) this.findViewById(R.id.top_view_title);
        top_view_title.setText("服务协议");
        top_view_back = (ImageView) this.findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        // The back view keeps its click handler but shows the gray close drawable.
        top_view_back.setImageResource(R.drawable.close_gray);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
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
            // The hardware back key is consumed so it closes the screen with the same animation as
            // the close icon.
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
