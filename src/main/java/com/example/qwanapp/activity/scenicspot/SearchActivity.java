/*
 * Lets the user type a search keyword, shows hot tags supplied by the caller and a search history
 * stored in the "search" SharedPreferences, then returns the submitted keyword to the caller. init
 * reads the extras and wires the views, then setBqData loads the history through loadArray and
 * fills both grids. Submitting saves the history through saveArray and finishes with result code
 * 2; the back button and the Back key finish without setting a result. History is stored as an
 * "item_size" count plus keys "item0".."itemN-1", oldest first, and is displayed newest first.
 */
package com.example.qwanapp.activity.scenicspot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SearchGvTwoAdapter;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 *
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{

	private ArrayList<String> navi = new ArrayList<String>();//热门标签
	/**
	 * After setBqData runs, this list is in display order, newest first, not in stored order.
	 */
	private ArrayList<String> ls_list = new ArrayList<String>();//历史数据标签
	private SharedPreferences shared;
	/**
	 * Shared by saveArray and deleteArray; each of them finishes with commit().
	 */
	private SharedPreferences.Editor editor;
	private ImageView top_view_back,top_view_clear;
	private ContainsEmojiEditText top_view_search;
	private TextView clearlishi;
	private MyGridView search_tuijian,search_lishi;
	private SearchGvTwoAdapter tuijianAdapter,lishiAdapter;
	public String keyword="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		init();
	}
	private void init() {
		// Mode 0 is Context.MODE_PRIVATE.
		shared = getSharedPreferences("search", 0);
		editor = shared.edit();
		Intent intent = getIntent();
		// The caller must pass both extras. The length of keyword places the cursor, and navi
		// holds the hot tags.
		navi = intent.getStringArrayListExtra("navi");
		keyword = intent.getStringExtra("keyword");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_search = (ContainsEmojiEditText) findViewById(R.id.top_view_search);
		top_view_search.setOnClickListener(this);
		top_view_search.setText(keyword);
		top_view_search.setSelection(keyword.length());
		top_view_clear = (ImageView) findViewById(R.id.top_view_clear);
		top_view_clear.setOnClickListener(this);
		search_tuijian = (MyGridView) findViewById(R.id.search_tuijian);
		search_lishi = (MyGridView) findViewById(R.id.search_lishi);
		clearlishi = (TextView) findViewById(R.id.search_clearlishi);
		clearlishi.setOnClickListener(this);
		top_view_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also accepts Enter from a hardware keyboard, which reports IME_NULL
				// instead of the search action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					String input = top_view_search.getText().toString();
					// Empty input only shows a toast and keeps the page open; the event is still
					// consumed by the return true below.
					if (TextUtils.isEmpty(input)) {
						ToastView toast = new ToastView(SearchActivity.this, "请输入搜索内容");  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show(); 
					} else {	
						CloseKeyBoard();
						// Reversing restores the stored oldest-first order before appending. For
						// example, stored [a,b] is shown as [b,a]; searching c reverses to [a,b]
						// and appends to give [a,b,c], so the next visit shows [c,b,a].
						Collections.reverse(ls_list);
						ls_list.add(input);
						// The list written is the one returned by VerifyUtil.getSingle for
						// ls_list, so item_size comes from that returned list.
						saveArray(VerifyUtil.getSingle(ls_list));
						clearlishi.setVisibility(View.VISIBLE);
						Intent intent = new Intent();
						intent.putExtra("keyword", input);
						// The caller receives result code 2 with the "keyword" extra; this is the
						// only path that sets a result.
						setResult(2, intent);
						finish();
				        overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
					return true;
				}
				return false;
			}
		});
		// History is loaded whether or not there are hot tags.
		setBqData();
	}
	private void setBqData() {
		// Each adapter is created on the first call; later calls swap its mNameList and refresh
		// instead of building a new adapter.
		if (tuijianAdapter==null) {
			tuijianAdapter = new SearchGvTwoAdapter(this, navi,"red");
			search_tuijian.setAdapter(tuijianAdapter);
		}else {
			tuijianAdapter.mNameList=navi;
			tuijianAdapter.notifyDataSetChanged();
		}
		loadArray(ls_list);
		// The history is stored oldest first, so it is reversed here to show the newest search
		// first.
		Collections.reverse(ls_list);
		// The clear-history link is shown only when stored history exists.
		if (ls_list.size()==0) {
			clearlishi.setVisibility(View.GONE);
		}else {
			clearlishi.setVisibility(View.VISIBLE);
		}
		if (lishiAdapter==null) {
			lishiAdapter = new SearchGvTwoAdapter(this, ls_list,"gray");
			search_lishi.setAdapter(lishiAdapter);
		}else {
			lishiAdapter.mNameList=ls_list;
			lishiAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
	        overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_clear:
			top_view_search.setText("");
			break;
		case R.id.search_clearlishi:
			clearlishi.setVisibility(View.GONE);
			// deleteArray must run before clear(), because it uses the list's size to decide how
			// many "itemN" keys to remove; after clearing it would remove none.
			deleteArray(ls_list);
			ls_list.clear();
			lishiAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
	        overridePendingTransition(R.anim.change_in, R.anim.change_out);
	        return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	    //删除站内数据
	    public boolean deleteArray(List<String> list) {
	        editor.putInt("item_size", list.size());
	        for (int i = 0; i < list.size(); i++) {
	            editor.remove("item" + i);
	        }
	        editor.putInt("item_size", 0);
	        return editor.commit();
	    }
	    //保存站内数据
	    public boolean saveArray(List<String> list) {
	        // Old keys past the new size are left in place, but loadArray reads only as many
	        // entries as item_size says.
	        editor.putInt("item_size", list.size());
	        for (int i = 0; i < list.size(); i++) {
	            editor.remove("item" + i);
	            editor.putString("item" + i, list.get(i));
	        }
	        return editor.commit();
	    }
	    //导出站内数据
	    public void loadArray(List<String> list){
	    	// Clearing first means repeated loads replace the list instead of appending to it.
	    	list.clear();
	        int size = shared.getInt("item_size", 0);
	        for (int i = 0; i < size; i++) {
	        	// A missing key adds a null entry, because null is the default value.
	        	list.add(shared.getString("item" + i, null));
	        }
	    }
		public void CloseKeyBoard() {

			// Focus is cleared before the soft keyboard is hidden through the edit field's window
			// token.
			this.top_view_search.clearFocus();

			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(top_view_search.getWindowToken(), 0);
		}
}
