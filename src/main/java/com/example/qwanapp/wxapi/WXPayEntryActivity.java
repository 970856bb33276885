/*
 * Receives the WeChat pay answer. onCreate hands the launching Intent to the SDK, which calls back
 * onResp. onResp records the result code, and only for pay responses, then closes the screen in
 * every case.
 */
package com.example.qwanapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Title:微信回调页
 * 微信支付结束后由微信打开：把结果码存入 "pay_token" 的 "errCode"，付款页在 onResume 里读取。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// commit writes synchronously, so the code is stored before finish runs and before the
			// paying screen resumes. For example, errCode -2 is saved as the string "-2".
			getSharedPreferences("pay_token", 0).edit().putString("errCode", "" + resp.errCode).commit();
		}
		finish();
	}
}
