/*
 * Shows the wallet account from MineWalletModel (balance, frozen amount, bound card) and a paged
 * transaction list filtered by all, withdraw or charge. getAccountInfo and getFeeList both start
 * in init, and OnMessageResponse routes every reply by the ending of its URL. A withdrawal is
 * checked here against the shown balance and submitted. A status query follows, and its reply
 * reloads both the account and the list. Adding a card and charging run as screens started for a
 * result, and a result code of 2 triggers the same reloads.
 */
package com.example.qwanapp.activity.minewallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.MineWalletAdapter;
import com.example.qwanapp.model.MineWalletModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.WALLET;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:我的钱包
 * 账户余额、银行卡、充值（ChargeActivity）、提现及提现进度，下方按 全部/提现/充值 分类的交易记录。
 */
public class MineWalletActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener {

	/**
	 * Request condition for each tab, indexed by tab: 0 all, 1 withdraw, 2 charge.
	 */
	private static final String[] CONDITIONS = { "all", "withdraw", "charge" };

	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView wallet_balance, wallet_lockbalance, wallet_bank, wallet_charge, wallet_withdraw, wallet_withdraw_status;
	private EditText wallet_withdraw_money;
	private TextView[] tabs = new TextView[3];
	private XListView xlistView;
	private LinearLayout wallet_nodata;

	private MineWalletModel model;
	/**
	 * One adapter serves all tabs; setAdapter points its datasource at the current tab's list.
	 */
	private MineWalletAdapter adapter;
	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_wallet);
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("我的钱包");

		wallet_balance = (TextView) findViewById(R.id.wallet_balance);
		wallet_lockbalance = (TextView) findViewById(R.id.wallet_lockbalance);
		wallet_bank = (TextView) findViewById(R.id.wallet_bank);
		wallet_bank.setOnClickListener(this);
		wallet_charge = (TextView) findViewById(R.id.wallet_charge);
		wallet_charge.setOnClickListener(this);
		wallet_withdraw_money = (EditText) findViewById(R.id.wallet_withdraw_money);
		wallet_withdraw = (TextView) findViewById(R.id.wallet_withdraw);
		wallet_withdraw.setOnClickListener(this);
		wallet_withdraw_status = (TextView) findViewById(R.id.wallet_withdraw_status);

		tabs[0] = (TextView) findViewById(R.id.wallet_tab_all);
		tabs[1] = (TextView) findViewById(R.id.wallet_tab_withdraw);
		tabs[2] = (TextView) findViewById(R.id.wallet_tab_charge);
		for (TextView t : tabs) {
			t.setOnClickListener(this);
		}

		xlistView = (XListView) findViewById(R.id.wallet_listview);
		xlistView.setPullLoadEnable(true, false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		wallet_nodata = (LinearLayout) findViewById(R.id.wallet_nodata);

		model = new MineWalletModel(this);
		model.addResponseListener(this);
		model.getAccountInfo();
		// Loads the first page for the all tab.
		selectTab(0);
	}

	private void selectTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.color_red : R.color.color_gray_6));
		}
		model.getFeeList(CONDITIONS[tab]);
	}

	/**
	 * Each tab has its own list and total in the model: wallets1 and totalResult1 for all, 2 for
	 * withdraw, 3 for charge.
	 */
	private ArrayList<WALLET> currentList() {
		if (tab == 1) {
			return model.wallets2;
		} else if (tab == 2) {
			return model.wallets3;
		}
		return model.wallets1;
	}

	private String currentTotal() {
		if (tab == 1) {
			return model.totalResult2;
		} else if (tab == 2) {
			return model.totalResult3;
		}
		return model.totalResult1;
	}

	@Override
	public void onRefresh(int id) {
		model.getFeeList(CONDITIONS[tab]);
	}

	@Override
	public void onLoadMore(int id) {
		// 总数为空表示还没有返回过，不再请求
		if (!TextUtils.isEmpty(currentTotal()) && currentList().size() < Integer.parseInt(currentTotal())) {
			// Example: a total of "45" with 20 loaded requests the next page; once 45 are loaded,
			// the spinner just stops.
			model.getFeeListMore(CONDITIONS[tab]);
		} else {
			xlistView.stopLoadMore();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The indicators stop for every reply, including account and withdrawal replies.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Replies whose res_code is not "1" change nothing on screen.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.ACCOUNTINFO)) {
				showAccount();
			}
			// The reply is shown through the current tab's list, even if it was requested for a
			// tab that has since been left.
			if (url.endsWith(ProtocolConst.FEELIST)) {
				xlistView.setRefreshTime();
				setAdapter();
			}
			// 提现申请成功后查询这笔提现的进度
			if (url.endsWith(ProtocolConst.WITHDRAW)) {
				wallet_withdraw_money.setText("");
				model.withdrawStatus(model.draw.outTradeNo);
			}
			if (url.endsWith(ProtocolConst.WITHDRAWSTATUS)) {
				showWithdrawStatus();
				// 余额与记录已变，重新获取
				model.getAccountInfo();
				model.getFeeList(CONDITIONS[tab]);
			}
		}
	}

	private void showAccount() {
		// Missing amounts show as 0.00 rather than blank.
		wallet_balance.setText(TextUtils.isEmpty(model.account.balance) ? "0.00" : model.account.balance);
		wallet_lockbalance.setText("冻结金额：" + (TextUtils.isEmpty(model.account.lockBalance) ? "0.00" : model.account.lockBalance) + "元");
		if (TextUtils.isEmpty(model.account.bankCard)) {
			wallet_bank.setText("添加银行卡");
		} else {
			// 只显示卡号后四位
			String card = model.account.bankCard;
			// Example: "12345678" shows "5678"; a card number of four characters or fewer is shown
			// whole.
			String tail = card.length() > 4 ? card.substring(card.length() - 4) : card;
			wallet_bank.setText(model.account.bankName + "（尾号" + tail + "）");
		}
	}

	private void showWithdrawStatus() {
		String state;
		// The result code is matched without regard to case; any value other than "success" or
		// "fail", including null, reads as in progress.
		if ("success".equalsIgnoreCase(model.drawStatus.resultCode)) {
			state = "提现成功";
		} else if ("fail".equalsIgnoreCase(model.drawStatus.resultCode)) {
			state = "提现失败";
		} else {
			state = "提现处理中";
		}
		String text = state + "：" + model.drawStatus.withdrawFee + "元";
		// The arrival amount is added only when present.
		if (!TextUtils.isEmpty(model.drawStatus.transferFee)) {
			text += "，到账" + model.drawStatus.transferFee + "元";
		}
		text += "  " + model.drawStatus.createTime;
		wallet_withdraw_status.setVisibility(View.VISIBLE);
		wallet_withdraw_status.setText(text);
	}

	private void setAdapter() {
		ArrayList<WALLET> list = currentList();
		// An empty list hides the list view behind the no-data layout, but the adapter is still
		// updated.
		if (list.size() == 0) {
			xlistView.setVisibility(View.GONE);
			wallet_nodata.setVisibility(View.VISIBLE);
		} else {
			wallet_nodata.setVisibility(View.GONE);
			xlistView.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			adapter = new MineWalletAdapter(this, list);
			xlistView.setAdapter(adapter);
		} else {
			adapter.datasource = list;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks in order that a card is bound, that the input parses as a number, and that it is
	 * above zero and not above the balance last loaded. Only then does the keyboard close and the
	 * request go out with the input string as typed.
	 */
	private void withdraw() {
		String money = wallet_withdraw_money.getText().toString().trim();
		// Without a card, the user is sent to add one and the amount is not checked.
		if (TextUtils.isEmpty(model.account.bankCard)) {
			toast("请先添加银行卡");
			toAddBank();
			return;
		}
		double fee;
		try {
			fee = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			toast("请输入提现金额");
			return;
		}
		double balance = 0;
		// A missing or unparsable balance counts as 0, so every positive amount is refused as
		// insufficient.
		try {
			balance = Double.parseDouble(model.account.balance);
		} catch (Exception e) {
			balance = 0;
		}
		// Example: with balance "50.00", input "60" gives the insufficient-balance toast, "0"
		// gives the invalid-amount toast, and "20" is sent as "20".
		if (fee <= 0) {
			toast("请输入正确的提现金额");
		} else if (fee > balance) {
			toast("余额不足");
		} else {
			CloseKeyBoard();
			model.withdraw(money, model.account.bankCard, model.account.bankCode);
		}
	}

	private void toAddBank() {
		Intent intent = new Intent(this, AddBankActivity.class);
		intent.putExtra("name", model.account.name);
		intent.putExtra("bankCard", model.account.bankCard);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	private void toast(String msg) {
		ToastView toast = new ToastView(this, msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddBankActivity（100）与 ChargeActivity（200）成功时都返回 2
		if (resultCode == 2) {
			model.getAccountInfo();
			// Only a charge changes the transaction list; a new card only needs the account info
			// reloaded.
			if (requestCode == 200) {
				model.getFeeList(CONDITIONS[tab]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			// The keyboard is hidden before leaving, here and on the back key.
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.wallet_bank:
			toAddBank();
			break;
		case R.id.wallet_charge:
			Intent intent = new Intent(this, ChargeActivity.class);
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.wallet_withdraw:
			withdraw();
			break;
		case R.id.wallet_tab_all:
			selectTab(0);
			break;
		case R.id.wallet_tab_withdraw:
			selectTab(1);
			break;
		case R.id.wallet_tab_charge:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears focus from the amount field and hides the soft keyboard for its window.
	 */
	public void CloseKeyBoard() {
		wallet_withdraw_money.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(wallet_withdraw_money.getWindowToken(), 0);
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
