/*
 * Only inflates activity_main and sets nothing else up, so all tab behaviour comes from the
 * fragments in that layout.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 主界面：fragment_container 显示当前tab的页面，底部的 TabsFragment 负责切换
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
