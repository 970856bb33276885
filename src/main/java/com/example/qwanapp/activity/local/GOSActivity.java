/*
 * Shows a list of services fetched through MinePublishModel.serverList, and requests it again in
 * each onResume so changes made on other screens appear on return. The model answers through
 * OnMessageResponse. A successful list call fills or refreshes the GosAdapter via setData, and a
 * successful delete starts a fresh list request, which then updates the rows. A tap opens
 * ServiceInformationActivity with the chosen service's fields as extras, a long press asks before
 * calling serverDelete, and the header's right-hand button opens MinePublishActivity.
 */
package com.example.qwanapp.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.GosAdapter;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GOSActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener{
	private TextView top_view_title,top_view_true;
	private ImageView top_view_back;
	private MinePublishModel model;
	private XListView xlistView;
	private GosAdapter adapter;
	private LinearLayout not_layout;
	/**
	 * Passed as a whole to MinePublishActivity when the publish button is pressed.
	 */
	public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<SYSTEMSERVICE>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos);
		init();
	}
	
	private void init(){
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("服务范围");
		top_view_true = (TextView)findViewById(R.id.top_view_true);
		top_view_true.setText("发布服务");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		not_layout =(LinearLayout) findViewById(R.id.gos_not_layout);
		xlistView = (XListView) findViewById(R.id.gos_listview);
		// Pull-to-load and pull-to-refresh are off because the whole list arrives in one request,
		// so onRefresh and onLoadMore stay empty.
		xlistView.setPullLoadEnable(false, false);
	    xlistView.setPullRefreshEnable(false);
	    xlistView.setRefreshTime();
	    xlistView.setXListViewListener(this, 1);
		// No adapter is bound until data arrives; setData creates it on the first non-empty
		// result.
		xlistView.setAdapter(null);
		
		xlistView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {				
				Intent intent = new Intent(GOSActivity.this, ServiceInformationActivity.class);
				// The list position runs one past the model index, so position 1 reads
				// mServices.get(0); every extra below uses the same offset.
				intent.putExtra("serviceId", model.mServices.get(position-1).serviceId);
				intent.putExtra("checkStatus", model.mServices.get(position-1).checkStatus);
				intent.putExtra("opinion", model.mServices.get(position-1).opinion);
				intent.putExtra("serviceContentList", model.mServices.get(position-1).serviceContentList);
				intent.putExtra("money", model.mServices.get(position-1).price);
				intent.putExtra("startTime", model.mServices.get(position-1).startTime);
				intent.putExtra("endTime", model.mServices.get(position-1).endTime);
				intent.putExtra("unsubscribeRuleName", model.mServices.get(position-1).unsubscribeRuleName);
				intent.putExtra("unsubscribeRuleId", model.mServices.get(position-1).unsubscribeRuleId);
				intent.putExtra("serviceNumber", model.mServices.get(position-1).serviceNumber);
				intent.putExtra("createTime", model.mServices.get(position-1).createTime);
				intent.putExtra("checkTime", model.mServices.get(position-1).checkTime);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);				
			}
		});
		
		xlistView.setOnItemLongClickListener( new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					final int position, long id) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(GOSActivity.this);
				builder.setMessage("是否删除此条信息");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();						
						// Uses the position captured when the long press happened; the list only
						// changes once the delete response triggers a reload.
						model.serverDelete(model.mServices.get(position-1).serviceId);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int i) {
				    	dialog.dismiss();
				    }
				});
				builder.create().show();
				return true;
			}
		});
		
		// The model is created after the listeners are set up; that works because the listeners
		// read it only when a click fires.
		model = new MinePublishModel(this);
		model.addResponseListener(this);
	}
	
    /**
     * Also runs right after onCreate, so the first list request is made here rather than in init.
     */
    protected void onResume() {
		super.onResume();

		model.serverList();
	}
	
	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {

	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Any res_code other than "1" is ignored, and the rows already shown stay as they are.
		if (model.responsePublic.res_code.equals("1")) {	
			if (url.endsWith(ProtocolConst.SERVICELIST)) {
				setData();
			}
			if (url.endsWith(ProtocolConst.SERVICEDELETE)) {	
				// After a delete the list is fetched again instead of removing the row locally;
				// that response then reaches setData.
				model.serverList();
			}
		}
	}
	
	private void setData(){
		// An empty list shows the placeholder and, if an adapter exists, clears its rows.
		if(model.mServices.size() == 0){
			not_layout.setVisibility(View.VISIBLE);			
			if(adapter != null){
				// The adapter is pointed at the model's list object itself, so it shows exactly
				// what the model last loaded.
				adapter.mServices = model.mServices;
				adapter.notifyDataSetChanged();
			}
		}else{
			not_layout.setVisibility(View.GONE);
			// If the first result is empty, the adapter stays null and only the placeholder shows
			// until a non-empty list arrives.
			if(adapter == null){
				adapter = new GosAdapter(this, model.mServices);
				xlistView.setAdapter(adapter);
			}else{
				adapter.mServices = model.mServices;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			Intent intent = new Intent(this, MinePublishActivity.class);
			intent.putExtra("serviceContentList",serviceContentList);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same transition as the back button; other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
