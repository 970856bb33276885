/*
 * Collects a bank card number for the name passed in the intent and submits it through
 * MineWalletModel.bandBank. The card field is prefilled from the bankCard extra. Before sending,
 * the add button checks that the trimmed input is not empty and is 16 to 19 characters long. A
 * successful BANDCARD reply in OnMessageResponse sets result code 2 and closes the screen, so the
 * caller can tell a card was bound.
 */
package com.example.qwanapp.activity.minewallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.MineWalletModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity implements OnClickListener,
		BusinessResponse {

	private ImageView top_view_back;

	private TextView top_view_title, addbank_name, addbank_liebiao;

	private EditText addbank_bankcard;

	/**
	 * Both come from intent extras and may be null; name is shown as it is, and bankCard prefills
	 * the field only when non-empty.
	 */
	private String name, bankCard;

	private Button addbank_add;

	MineWalletModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank);

		init();
	}

	private void init() {
		name = getIntent().getStringExtra("name");
		bankCard = getIntent().getStringExtra("bankCard");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("添加银行卡");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		addbank_name = (TextView) findViewById(R.id.addbank_name);
		addbank_name.setText(name);

		addbank_bankcard = (EditText) findViewById(R.id.addbank_bankcard);
		if (!TextUtils.isEmpty(bankCard)) {
			addbank_bankcard.setText(bankCard);
		}

		addbank_add = (Button) findViewById(R.id.addbank_add);
		addbank_add.setOnClickListener(this);

		addbank_liebiao = (TextView) findViewById(R.id.addbank_liebiao);
		// Underlined text marks the bank list entry as a link.
		addbank_liebiao.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		addbank_liebiao.setOnClickListener(this);

		model = new MineWalletModel(this);
		model.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// A failed reply leaves the screen open with the entered number still in place.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.BANDCARD)) {
				Intent intent = new Intent();
				// Result code 2 tells the calling screen that binding succeeded; leaving by back
				// or by the top button sets no result.
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbank_liebiao:
			Intent intent1 = new Intent(AddBankActivity.this,
					BankListActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.addbank_add:
			String card = addbank_bankcard.getText().toString().trim();

			if (TextUtils.isEmpty(card)) {
				ToastView toast = new ToastView(this, "请输入银行卡号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (card.length() < 16 || card.length() > 19) {
				ToastView toast = new ToastView(this, "请输入正确的银行卡号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				// The keyboard is hidden before the asynchronous request; the screen stays open
				// until the reply arrives.
				CloseKeyBoard();
				model.bandBank(card);
			}
			break;
		}
	}

	/**
	 * Clears focus first, then hides the soft keyboard bound to the card field's window; called
	 * before each exit and before submitting.
	 */
	public void CloseKeyBoard() {
		addbank_bankcard.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addbank_bankcard.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
