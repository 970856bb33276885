/*
 * Lets the user edit a free-text self-description and return it to the screen that opened this
 * one. On start it reads the incoming "description" extra and, if there is one, prefills the
 * emoji-aware edit field with it. Submit trims the text, rejects anything under 20 characters with
 * a centered toast, and otherwise returns the text under the same extra key with result code 2.
 * The back arrow and the hardware back key share one rule: if the field holds non-blank text they
 * show a discard-confirmation dialog, and otherwise they close at once with the shared transition.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:关于我
 */
public class AboutMineActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private ImageView top_view_back;
    private TextView top_view_title;
    private TextView top_view_true;
    private ContainsEmojiEditText aboutmine_context;

    /**
     * Dialog helper used only for the discard confirmation. It is built in init, before any click
     * or key can reach it.
     */
    ShareDialog sd;
    private String description = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmine);
        init();
    }

    private void init() {
        sd = new ShareDialog(this);
        // getStringExtra gives null when the caller sends no extra, and TextUtils.isEmpty treats
        // null as empty, so the prefill below is skipped safely.
        description = getIntent().getStringExtra("description");
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("关于我");
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setText("提交");
        top_view_true.setOnClickListener(this);
        top_view_true.setVisibility(View.VISIBLE);

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);

        aboutmine_context = (ContainsEmojiEditText) findViewById(R.id.aboutmine_context);

        if (!TextUtils.isEmpty(description)) {
            aboutmine_context.setText(description);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Only emptiness is checked here, not change. A prefilled description that was
                // left untouched still triggers the confirmation dialog.
                String rr = aboutmine_context.getText().toString().trim();
                if (!TextUtils.isEmpty(rr)) {
                    sd.publicDialog("提示", "是否放弃对资料的修改", "放弃", "继续编辑");
                } else {
                    this.finish();
                    // The transition call comes after finish so that it applies to this exit.
                    overridePendingTransition(R.anim.change_in, R.anim.change_out);
                }
                break;
            case R.id.top_view_true:
                String about = aboutmine_context.getText().toString().trim();
                // The length is counted after trimming. For example, 19 characters padded with
                // spaces still fails and the screen stays open.
                if (about.length() < 20) {
                    ToastView toast = new ToastView(this, "请在多写一些吧");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("description", about);
                // A caller must match the literal code 2 in its result handling and read the text
                // back under "description", the same key used on entry.
                setResult(2, intent);

                this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling does not close the
            // screen behind the dialog.
            if (!TextUtils.isEmpty(aboutmine_context.getText().toString().trim())) {
                sd.publicDialog("提示", "是否放弃对资料的修改", "放弃", "继续编辑");
            } else {
                this.finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
