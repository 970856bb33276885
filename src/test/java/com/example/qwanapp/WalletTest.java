/*
 * Runs a traveller's wallet through MineWalletActivity, AddBankActivity, BankListActivity and
 * ChargeActivity, reading amounts and rows off the screens and balances from server.store. Helpers
 * from LocalOrdersTest create the traveller, open a started screen and hand its result back. The
 * second test checks each refusal and that the balance stays put.
 */
package com.example.qwanapp;

import static com.example.qwanapp.LocalOrdersTest.handBack;
import static com.example.qwanapp.LocalOrdersTest.newTraveller;
import static com.example.qwanapp.LocalOrdersTest.openForResult;
import static com.example.qwanapp.LocalOrdersTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.activity.minewallet.AddBankActivity;
import com.example.qwanapp.activity.minewallet.BankListActivity;
import com.example.qwanapp.activity.minewallet.ChargeActivity;
import com.example.qwanapp.activity.minewallet.MineWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: the wallet of a traveller of the test's own (1000 in it): binding a card, withdrawing,
 * and a WeChat charge that stays unpaid.
 */
public class WalletTest extends AppTestBase {

	@Test
	public void walletBindsACardWithdrawsAndItsWechatChargeStaysUnpaid() throws Exception {
		String uid = newTraveller();
		loginAs(uid, "", "U");
		Activity wallet = open(MineWalletActivity.class);
		// Waits for the balance to arrive from the server.
		waitFor(() -> text(wallet, R.id.wallet_balance).equals("1000.00"));
		assertEquals("添加银行卡", text(wallet, R.id.wallet_bank));
		((TextView) wallet.findViewById(R.id.wallet_withdraw_money)).setText("300");
		wallet.findViewById(R.id.wallet_withdraw).performClick();
		// Withdrawing without a card is refused at once.
		assertEquals("请先添加银行卡", ShadowToast.getTextOfLatestToast());

		// openForResult is given the wallet and request code 100 and returns the add-card screen.
		Activity addBank = openForResult(wallet, 100);
		addBank.findViewById(R.id.addbank_liebiao).performClick();
		Activity banks = next(addBank);
		// The bank list opens from the add-card screen and starts with 中国工商银行.
		assertTrue(banks instanceof BankListActivity && rows(banks, R.id.banklist_listview).startsWith("中国工商银行\n"));
		((TextView) addBank.findViewById(R.id.addbank_bankcard)).setText("6222020200001234567");
		addBank.findViewById(R.id.addbank_add).performClick();
		waitFor(addBank::isFinishing);
		handBack(addBank, wallet);
		// The card ending in 4567 shows on the wallet as its bank with the last four digits.
		waitFor(() -> text(wallet, R.id.wallet_bank).equals("中国工商银行（尾号4567）"));

		wallet.findViewById(R.id.wallet_withdraw).performClick();
		waitFor(() -> text(wallet, R.id.wallet_withdraw_status).startsWith("提现处理中：300.00元"));
		// Withdrawing 300 of 1000 leaves 700.00; the row regex allows one optional line between
		// the title and -300.00, and (?s) lets the trailing .* cross newlines.
		waitFor(() -> text(wallet, R.id.wallet_balance).equals("700.00") && rows(wallet, R.id.wallet_listview).matches("(?s)余额提现\n([^\n]*\n)?-300.00\n处理中\n.*"));

		wallet.findViewById(R.id.wallet_charge).performClick();
		IntentForResult started = shadowOf(wallet).getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);
		ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, started.intent).setup();
		ChargeActivity charge = controller.get();
		GridView presets = (GridView) charge.findViewById(R.id.charge_gv);
		// Picks the first preset amount.
		presets.getAdapter().getView(0, null, presets).findViewById(R.id.money).performClick(); // 100
		charge.findViewById(R.id.charge_finish).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing()); // the prepay answer is in and went to WeChat
		// back from WeChat: code 0 only means the WeChat flow ended
		returnFromWeChat(0);
		// Pause then resume brings the charge screen back; after it the failed-charge toast must
		// show and the screen stays open.
		controller.pause().resume();
		waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(charge.isFinishing());
		// The unpaid charge adds nothing: the balance is still 700.00 after the withdrawal.
		assertEquals("700.00", server.store.user(uid).getString("balance"));
		wallet.findViewById(R.id.wallet_tab_charge).performClick();
		// The escaped plus matches the charge row's +100.00, marked 未支付.
		waitFor(() -> rows(wallet, R.id.wallet_listview).matches("(?s)微信充值\n([^\n]*\n)?\\+100.00\n未支付\n.*"));
	}

	@Test
	public void wrongAmountsAndCardsAreRefusedBeforeAnythingMoves() throws Exception {
		String uid = newTraveller();
		loginAs(uid, "", "U");
		Activity addBank = open(AddBankActivity.class);
		// An empty number, a fifteen-digit number and a nineteen-digit number of an unsupported
		// bank, each with the toast it must give.
		String[][] cards = { { "", "请输入银行卡号" }, { "622202020000123", "请输入正确的银行卡号" }, { "6229990200001234567", "暂不支持该银行的卡" } };
		for (String[] card : cards) {
			((TextView) addBank.findViewById(R.id.addbank_bankcard)).setText(card[0]);
			addBank.findViewById(R.id.addbank_add).performClick();
			waitFor(() -> card[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(addBank.isFinishing());
		}

		// Binds a card through the server directly, so this part starts with one.
		post("app/account/addBankCard", "userId", uid, "bankCard", "6228480200001234567");
		Activity wallet = open(MineWalletActivity.class);
		waitFor(() -> text(wallet, R.id.wallet_bank).equals("中国农业银行（尾号4567）"));
		// Empty, zero, and one cent over the 1000 balance.
		String[][] amounts = { { "", "请输入提现金额" }, { "0", "请输入正确的提现金额" }, { "1000.01", "余额不足" } };
		for (String[] amount : amounts) {
			((TextView) wallet.findViewById(R.id.wallet_withdraw_money)).setText(amount[0]);
			wallet.findViewById(R.id.wallet_withdraw).performClick();
			// Read without waiting: these refusals show on the click itself.
			assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
		}
		settle();
		// Once pending work has settled, the balance is untouched.
		assertEquals("1000.00", server.store.user(uid).getString("balance"));

		Activity charge = open(ChargeActivity.class);
		charge.findViewById(R.id.charge_finish).performClick();
		// With no preset chosen, the charge is refused.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The shown text of every row of the list, one after the other. */
	private static String rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		// Skips header rows at the start and footer rows at the end of the adapter's count: with
		// one header, three rows and one footer, getCount is 5 and i runs from 1 to 3. Each row is
		// built fresh by getView, so rows off screen count too; with no adapter the result is
		// empty.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			sb.append(shownText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
