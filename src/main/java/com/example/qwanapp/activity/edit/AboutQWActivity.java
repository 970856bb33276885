/*
 * Static info screen: it sets the title, fills the version text from the installed package's
 * versionName, and closes on the title-bar back button.
 */
package com.example.qwanapp.activity.edit;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 关于趣玩：应用名、当前版本号和简介
 */
public class AboutQWActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private TextView aboutqw_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_qw);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("关于趣玩");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		aboutqw_version = (TextView) findViewById(R.id.aboutqw_version);
		try {
			// Flag 0 asks for the basic PackageInfo only. If the lookup fails, the version text
			// keeps its layout value.
			aboutqw_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired, so any click here closes the screen.
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
