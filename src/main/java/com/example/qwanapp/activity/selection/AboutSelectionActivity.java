/*
 * Shows a fixed about page titled "趣玩精选" and closes it with the change_in/change_out transition
 * when either the on-screen back button or the Back key is used.
 */
package com.example.qwanapp.activity.selection;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 关于精选
 *
 */
public class AboutSelectionActivity extends BaseActivity implements View.OnClickListener{

	private TextView top_view_title;
	private ImageView top_view_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutselection);
		init();
	}
	
	private void init() {
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		// The title is set in code, not taken from the layout.
		top_view_title.setText("趣玩精选");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
	        // overridePendingTransition is called right after finish() so that the given
	        // animations apply to this exit.
	        overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same transition as the back button. Other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	        overridePendingTransition(R.anim.change_in, R.anim.change_out);
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
