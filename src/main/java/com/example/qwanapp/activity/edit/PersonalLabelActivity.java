/*
 * Lets the user pick and manage personal tags. The launching Intent supplies three lists: the
 * system tags, the user's own custom tags and the currently chosen tags. Entries that are already
 * chosen are marked, and the two tag lists are shown in two grids through two adapters. Adding or
 * deleting a custom tag is sent through ChangeTagModel, and the local lists change only when a
 * reply with res_code "1" reaches OnMessageResponse. The back button and the back key both return
 * all three lists with result code 2.
 */
package com.example.qwanapp.activity.edit;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.PsLableAdapter;
import com.example.qwanapp.model.ChangeTagModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人标签
 */
public class PersonalLabelActivity extends BaseActivity implements OnClickListener,BusinessResponse {

	private MyGridView pslable_hotgv;
	private MyGridView pslable_mygv;
	private EditText pslable_enter;
	private TextView pslable_add;
	private TextView pslable_delete;
	/**
	 * 标签适配器
	 */
	private PsLableAdapter pshotAdapter;
	private PsLableAdapter psmyAdapter;
	//系统标签内容
	private ArrayList<USERTAGS> systemTags=new ArrayList<USERTAGS>();	
	private ArrayList<USERTAGS> userTags=new ArrayList<USERTAGS>();
	/**
	 * Public and static, so it is shared by every instance and reachable from other classes. init
	 * replaces it with the list from the launching Intent.
	 */
	public static ArrayList<USERTAGS> tags=new ArrayList<USERTAGS>();
	private ShareDialog dialog;
	Drawable leftDrawable;
	/**
	 * While true, clicks on the add button do nothing and the delete button reads "完成".
	 */
	private boolean deleteState=false;//删除状态
	public static ChangeTagModel model;
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView pslable_number;
	/**
	 * Holds the trimmed input of the last add click until the ADDTAG reply arrives. The reply
	 * supplies only the new id (contentId), so the tag's name is taken from here.
	 */
	public static String enter="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personallable);
		init();
	}
	
	private void init(){
		Intent intent=getIntent();
		// The caller must supply all three extras, because the later size() calls and loops use
		// these lists directly.
		systemTags=(ArrayList<USERTAGS>)intent.getSerializableExtra("systemTags");
		userTags=(ArrayList<USERTAGS>)intent.getSerializableExtra("userTags");
		tags=(ArrayList<USERTAGS>)intent.getSerializableExtra("tags");
		leftDrawable = getResources().getDrawable(R.drawable.delete_gray);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
		dialog=new ShareDialog(PersonalLabelActivity.this);
		//标题栏
		top_view_title=(TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("个人特色");
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		pslable_number=(TextView) findViewById(R.id.pslable_number);
		pslable_hotgv=(MyGridView) findViewById(R.id.pslable_hotgv);
		pslable_mygv=(MyGridView) findViewById(R.id.pslable_mygv);
		pslable_enter=(EditText) findViewById(R.id.pslable_enter);
		pslable_add=(TextView) findViewById(R.id.pslable_add);
		pslable_delete=(TextView) findViewById(R.id.pslable_delete);
		pslable_add.setOnClickListener(this);
		pslable_delete.setOnClickListener(this);
		// With no custom tags there is nothing to delete, so the button is hidden. A successful
		// add makes it visible again.
		if(userTags.size()==0){
			pslable_delete.setVisibility(View.GONE);
		}
		model=new ChangeTagModel(this);
		model.addResponseListener(this);
		setBqData();
	}
	
	/**
	 * Sets state "1" on each system tag and each user tag whose userTagId appears in tags. It
	 * never resets a tag to "0", so earlier marks stay. For example, with tags {a} and systemTags
	 * {a, b}, a becomes "1" and b keeps its old state.
	 */
	private void setChooseTags(){
		for(int i=0;i<systemTags.size();i++){
			for(int j=0;j<tags.size();j++){
				if(tags.get(j).userTagId.equals(systemTags.get(i).userTagId)){
					systemTags.get(i).setState("1");
				}
			}
		}
		for(int i=0;i<userTags.size();i++){
			for(int j=0;j<tags.size();j++){
				if(tags.get(j).userTagId.equals(userTags.get(i).userTagId)){
					userTags.get(i).setState("1");
				}
			}
		}
	}
	/**
	 * 数据适配
	 */
	private void setBqData(){
		setChooseTags();
		// Each adapter is built once. Later calls swap in the list and refresh. Both adapters
		// share pslable_number.
		if(pshotAdapter==null){
			pshotAdapter=new PsLableAdapter(this,systemTags,"0",pslable_number,true);
			pslable_hotgv.setAdapter(pshotAdapter);
		}else{
			pshotAdapter.lableList=systemTags;
			pshotAdapter.notifyDataSetChanged();
		}
		
		if(psmyAdapter==null){
			psmyAdapter=new PsLableAdapter(this,userTags,"0",pslable_number,false);
			pslable_mygv.setAdapter(psmyAdapter);
		}else{
			psmyAdapter.lableList=userTags;
			psmyAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// Any reply without res_code "1" leaves every list unchanged.
		if(model.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.ADDTAG)){
				pslable_enter.setText("");
				pslable_delete.setVisibility(View.VISIBLE);
				USERTAGS newsys=new USERTAGS();
				newsys.setUserTagId(model.contentId);
				newsys.setUserTagName(enter);
				// A new tag is auto-selected only while the de-duplicated chosen list has fewer
				// than 9 entries. For example, with 8 chosen, the new tag makes 9; the next new
				// tag is added with state "0".
				if(VerifyUtil.getSingle(tags).size()<9){
					newsys.setState("1");
					tags.add(newsys);
				}else{
					newsys.setState("0");
				}
				userTags.add(newsys);
				if(userTags.size()>=20){
					pslable_add.setClickable(false);
					pslable_add.setBackground(getResources().getDrawable(R.drawable.gray_angular_alll));
				}
				psmyAdapter.lableList=userTags;
				psmyAdapter.notifyDataSetChanged();
			}
			if(url.endsWith(ProtocolConst.DELETETAG)){
				CloseKeyBoard();
				// The matching entry is removed from tags before userTags.remove runs, because
				// deletePosition still points at the deleted tag only until that removal.
				for(int i=0;i<tags.size();i++){
					if(tags.get(i).userTagId.equals(userTags.get(psmyAdapter.deletePosition).userTagId)){
						tags.remove(i);
					}
				}
				userTags.remove(psmyAdapter.deletePosition);
				psmyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			Intent intent=new Intent();
			// The caller receives the de-duplicated chosen list plus both full lists, with result
			// code 2.
			intent.putExtra("tags", VerifyUtil.getSingle(tags));
			intent.putExtra("systemTags", systemTags);
			intent.putExtra("userTags", userTags);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.pslable_add:
			if(!deleteState){
				//获取信息
				enter=pslable_enter.getText().toString().trim();
				if(TextUtils.isEmpty(enter)){
					ToastView toast=new ToastView(this, "请输入自定义内容");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				CloseKeyBoard();
				// Only sends the request; the new tag appears when the ADDTAG reply arrives.
				model.addTag("1",enter);
			}
			break;
		case R.id.pslable_delete:
			CloseKeyBoard();
			if(!deleteState){//进入删除标签状态
				psmyAdapter.status="1";
				psmyAdapter.notifyDataSetChanged();
				// 状态更变
				deleteState = true;
				pslable_delete.setText("完成");
				pslable_delete.setCompoundDrawables(null, null, null,null);
				pslable_add.setBackground(getResources().getDrawable(R.drawable.gray_angular_alll));
			}else{//为正常状态
				psmyAdapter.status="0";
				psmyAdapter.notifyDataSetChanged();
				//状态更变
				deleteState = false;
				pslable_delete.setText("删除");
				// Restores the icon that was bounded in init.
				pslable_delete.setCompoundDrawables(leftDrawable, null, null,null);
				if(userTags.size()<20){
					pslable_add.setClickable(true);
					pslable_add.setBackground(getResources().getDrawable(R.drawable.red_angular_all));
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Does the same as the top bar back button, so the caller gets the same result either
			// way. Returning true consumes the key.
			CloseKeyBoard();
			Intent intent=new Intent();
			intent.putExtra("tags", VerifyUtil.getSingle(tags));
			intent.putExtra("systemTags", systemTags);
			intent.putExtra("userTags", userTags);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * **关闭键盘事件***
	 */
	public void CloseKeyBoard() {
		// Focus is cleared first, then the keyboard is hidden using the input field's window
		// token. This runs before every request and before leaving the screen.
		pslable_enter.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pslable_enter.getWindowToken(), 0);
	}

}
