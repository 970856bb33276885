/*
 * Shows the results of one search opened from QuwanCityActivity. Its "type" extra picks which
 * SearchResultModel call runs and which of three adapters fills the single XListView. Replies
 * arrive in OnMessageResponse and are matched by url suffix to setLocalAdapter, setLineAdapter or
 * setSpecialAdapter. Each of these creates its adapter once and later swaps in the model's list.
 * Pulling up for more calls the matching ...ListMore method while fewer rows are held than the
 * model's total count. The search box is read-only here, and tapping it or the back arrow closes
 * the screen.
 */
package com.example.qwanapp.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.SearchLocalAdapter;
import com.example.qwanapp.adapter.SelectionAdapter;
import com.example.qwanapp.adapter.TeseAdapter;
import com.example.qwanapp.model.SearchResultModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener, BusinessResponse, XListView.IXListViewListener {

    private ImageView top_view_back;
    private TextView top_view_cancel;
    private ContainsEmojiEditText top_view_search;
    private String type, enter;
    private XListView xlistView;
    private SearchResultModel searchResultModel;
    private SearchLocalAdapter searchLocalAdapter;
    private SelectionAdapter selectionAdapter;
    private TeseAdapter teseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        init();
    }

    private void init() {
        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");
        enter = intent.getStringExtra("enter");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_cancel = (TextView) findViewById(R.id.top_view_cancel);
        top_view_cancel.setVisibility(View.GONE);
        top_view_search = (ContainsEmojiEditText) findViewById(R.id.top_view_search);
        // The box only displays the query. With focus disabled, a tap reaches onClick, which
        // closes this screen instead of opening the keyboard.
        top_view_search.setFocusable(false);
        top_view_search.setFocusableInTouchMode(false);
        top_view_search.setOnClickListener(this);
        top_view_search.setText(enter);
        xlistView = (XListView) findViewById(R.id.searchresult_listview);
        xlistView.setPullLoadEnable(true, false);
        xlistView.setPullRefreshEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
        xlistView.setAdapter(null);

        searchResultModel = new SearchResultModel(this);
        searchResultModel.addResponseListener(this);
        // A missing or unknown type matches none of the branches, so no request is made and the
        // list keeps its null adapter.
        if ("local".equals(type)) {
            searchResultModel.searchLocalList(enter);
        } else if ("selection".equals(type)) {
            searchResultModel.searchLineList(enter);
        } else if ("special".equals(type)) {
            searchResultModel.searchSpecialList(enter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
            case R.id.top_view_search:
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The loading indicators stop first, so a failed reply or a url that matches no branch
        // still ends the loading state.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        if (searchResultModel.responsePublic.res_code.equals("1")) {
            // The url suffix decides which of the three adapters is bound to the shared list and
            // which model list it shows.
            if (url.endsWith(ProtocolConst.SEARCHLOCAL)) {
                xlistView.setRefreshTime();
                setLocalAdapter();
            }
            if (url.endsWith(ProtocolConst.SEARCHLINE)) {
                xlistView.setRefreshTime();
                setLineAdapter();
            }
            if (url.endsWith(ProtocolConst.SEARCHSPECIAL)) {
                xlistView.setRefreshTime();
                setSpecialAdapter();
            }
        }
    }

    private void setLocalAdapter() {
        // The toast does not stop the binding below; an empty list is still set on the adapter,
        // replacing any rows shown before.
        if (searchResultModel.localList.size() == 0) {
            ToastView toast = new ToastView(this, "暂无数据");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (searchLocalAdapter == null) {
            searchLocalAdapter = new SearchLocalAdapter(this, searchResultModel.localList);
            xlistView.setAdapter(searchLocalAdapter);
        } else {
            searchLocalAdapter.localList = searchResultModel.localList;
            searchLocalAdapter.notifyDataSetChanged();
        }
    }

    private void setLineAdapter() {
        if (searchResultModel.selections.size() == 0) {
            ToastView toast = new ToastView(this, "暂无数据");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (selectionAdapter == null) {
            selectionAdapter = new SelectionAdapter(this, searchResultModel.selections);
            // isSearch is set only when the adapter is first created; later replies reuse the same
            // instance with the flag already set.
            selectionAdapter.isSearch = true;
            xlistView.setAdapter(selectionAdapter);
        } else {
            selectionAdapter.list = searchResultModel.selections;
            selectionAdapter.notifyDataSetChanged();
        }
    }

    private void setSpecialAdapter() {
        if (searchResultModel.tesedetails.size() == 0) {
            ToastView toast = new ToastView(this, "暂无数据");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if (teseAdapter == null) {
            teseAdapter = new TeseAdapter(this, searchResultModel.tesedetails);
            teseAdapter.isSearch = true;
            xlistView.setAdapter(teseAdapter);
        } else {
            teseAdapter.list = searchResultModel.tesedetails;
            teseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore(int id) {
        if ("local".equals(type)) {
            // More rows are requested only when the total is known and exceeds the rows held. For
            // example, totalCount_local "25" with 10 rows loads more, while 25 rows or an empty
            // count just stops the footer. A non-empty count must be a decimal integer, because
            // Integer.parseInt throws NumberFormatException otherwise.
            if (!"".equals(searchResultModel.totalCount_local) && (searchResultModel.localList.size() < Integer.parseInt(searchResultModel.totalCount_local))) {
                searchResultModel.searchLocalListMore(enter);
            } else {
                xlistView.stopLoadMore();
            }
        } else if ("selection".equals(type)) {
            // Same rule as the local branch, using totalCount_line and the selections list.
            if (!"".equals(searchResultModel.totalCount_line) && (searchResultModel.selections.size() < Integer.parseInt(searchResultModel.totalCount_line))) {
                searchResultModel.searchLineListMore(enter);
            } else {
                xlistView.stopLoadMore();
            }
        } else if ("special".equals(type)) {
            // Same rule again, using totalCount_special and the tesedetails list.
            if (!"".equals(searchResultModel.totalCount_special) && (searchResultModel.tesedetails.size() < Integer.parseInt(searchResultModel.totalCount_special))) {
                searchResultModel.searchSpecialListMore(enter);
            } else {
                xlistView.stopLoadMore();
            }
        }

    }

    @Override
    public void onRefresh(int id) {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the screen with the same change_in/change_out
        // animation as the back arrow and the search box.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
