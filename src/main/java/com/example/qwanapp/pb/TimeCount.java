/*
 * Runs a countdown on a verification-code button. Each tick disables the given TextView and shows
 * the whole seconds left. When time runs out, the view becomes clickable again with a retry
 * prompt; both states use the same red background and text colour.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.example.qwanapp.R;

/**
 * 验证码倒计时，剩余秒数显示在传入的TextView上
 */
public class TimeCount extends CountDownTimer {
	public TextView textView;
	public Context context;
	Resources resource;

	public TimeCount(long millisInFuture, long countDownInterval,
			TextView textView, Context context) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.context = context;
		resource = context.getResources();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		// Integer division rounds the remaining time down; for example, 59400 ms shows "59秒".
		textView.setText(millisUntilFinished / 1000 + "秒");
		Drawable bac = resource.getDrawable(R.drawable.red_angular);
		textView.setBackgroundDrawable(bac);
		textView.setTextColor(resource.getColor(R.color.color_red));
	}

	@Override
	public void onFinish() {
		textView.setText("重新获取验证码");
		textView.setClickable(true);
		Drawable bac = resource.getDrawable(R.drawable.red_angular);
		textView.setBackgroundDrawable(bac);
		textView.setTextColor(resource.getColor(R.color.color_red));
	}
}
