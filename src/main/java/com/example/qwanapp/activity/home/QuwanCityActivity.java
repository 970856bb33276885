/*
 * Lets the user choose a city and start a search. init loads the saved search history from the
 * "search" SharedPreferences into ls_list and binds it to a grid, then asks QuwanCityModel for the
 * city list, which OnMessageResponse puts into a second grid. Typing in the search box swaps the
 * history panel for three result rows. Tapping a row records the text in the history and opens
 * SearchResultActivity with a "type" of local, selection or special and the text as "enter".
 * ls_list is shown newest first while the stored copy is oldest first, so it is reversed around
 * each save.
 */
package com.example.qwanapp.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.QuwanCityAdapter;
import com.example.qwanapp.adapter.QuwanCityHistoryAdapter;
import com.example.qwanapp.model.QuwanCityModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去玩城市选择
 */
public class QuwanCityActivity extends BaseActivity implements OnClickListener, BusinessResponse {

    private ImageView top_view_back;
    private TextView top_view_cancel, search_local, search_selection, search_special, city_search_delete;
    private LinearLayout city_search_layout, search_local_layout, search_selection_layout, search_special_layout, search_result_layout;
    private ContainsEmojiEditText top_view_search;
    private QuwanCityModel model;
    private QuwanCityHistoryAdapter lishiAdapter;
    private QuwanCityAdapter adapter;
    private GridView city_gridview;
    /**
     * Search history in display order, newest first; addList drops the oldest entry once five are
     * held before adding another.
     */
    private ArrayList<String> ls_list = new ArrayList<String>();
    private MyGridView city_search_lishi;
    /**
     * Trimmed text of the search box, refreshed on every edit; it is the value saved to history
     * and passed to SearchResultActivity.
     */
    private String enter = "";
    private SharedPreferences shared;
    private Editor editor;
    AlertDialog historyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qwcity);
        init();
    }

    private void init() {
        // Mode 0 is Context.MODE_PRIVATE. The one editor is shared by saveArray and deleteArray,
        // and each of them commits its own changes.
        shared = this.getSharedPreferences("search", 0);
        editor = shared.edit();
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_cancel = (TextView) findViewById(R.id.top_view_cancel);
        top_view_cancel.setOnClickListener(this);
        top_view_search = (ContainsEmojiEditText) findViewById(R.id.top_view_search);
        // These listeners use city_search_layout and the search_* views, which are looked up
        // further down in init, so those lookups must stay in init and finish before the user can
        // focus or type.
        top_view_search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    city_search_layout.setVisibility(View.VISIBLE);
                } else {
                    city_search_layout.setVisibility(View.GONE);
                }
            }
        });
        top_view_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the three search rows labelled with the text and hides the
                // history; clearing the box brings the history back. For example, typing " abc "
                // gives enter "abc", and the first row reads "找人:abc".
                enter = top_view_search.getText().toString().trim();
                if (!TextUtils.isEmpty(enter)) {
                    search_result_layout.setVisibility(View.VISIBLE);
                    city_search_layout.setVisibility(View.GONE);
                    search_local.setText("找人:" + enter);
                    search_selection.setText("找线路:" + enter);
                    search_special.setText("找体验:" + enter);
                } else {
                    search_result_layout.setVisibility(View.GONE);
                    city_search_layout.setVisibility(View.VISIBLE);
                }

            }
        });
        city_search_layout = (LinearLayout) findViewById(R.id.city_search_layout);
        city_search_delete = (TextView) findViewById(R.id.city_search_delete);
        city_search_delete.setOnClickListener(this);
        city_search_lishi = (MyGridView) findViewById(R.id.city_search_lishi);
        // setBqData changes the visibility of city_search_delete, so it must run after that view
        // is found above.
        setBqData();
        search_result_layout = (LinearLayout) findViewById(R.id.search_result_layout);
        search_local_layout = (LinearLayout) findViewById(R.id.search_local_layout);
        search_local = (TextView) findViewById(R.id.search_local);
        search_local_layout.setOnClickListener(this);
        search_selection_layout = (LinearLayout) findViewById(R.id.search_selection_layout);
        search_selection = (TextView) findViewById(R.id.search_selection);
        search_selection_layout.setOnClickListener(this);
        search_special_layout = (LinearLayout) findViewById(R.id.search_special_layout);
        search_special = (TextView) findViewById(R.id.search_special);
        search_special_layout.setOnClickListener(this);

        city_gridview = (GridView) findViewById(R.id.city_gridview);
        model = new QuwanCityModel(this);
        model.addResponseListener(this);
        // Cities already held by the model are shown at once; the reply to cityListServer then
        // refreshes them through OnMessageResponse.
        if (model.quwancity.cityList.size() != 0) {
            setAdapter();
        }

        model.cityListServer();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Only a successful reply (res_code "1") for the QUWANCITY url rebinds the grid; any other
        // reply leaves it unchanged.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.QUWANCITY)) {
                setAdapter();
            }
        }
    }

    private void setAdapter() {
        // The first call creates the adapter; later calls point it at the model's current list and
        // notify it, so one adapter instance is kept.
        if (adapter == null) {
            adapter = new QuwanCityAdapter(this, model.quwancity.cityList);
            city_gridview.setAdapter(adapter);
        } else {
            adapter.cityList = model.quwancity.cityList;
            adapter.notifyDataSetChanged();
        }

    }

    private void setBqData() {
        // The stored order is oldest first, so reversing it puts the latest search at the top of
        // the grid. The clear button is shown only when there is history.
        loadArray(ls_list);
        Collections.reverse(ls_list);
        if (ls_list.size() == 0) {
            city_search_delete.setVisibility(View.GONE);
        } else {
            city_search_delete.setVisibility(View.VISIBLE);
        }

        if (lishiAdapter == null) {
            lishiAdapter = new QuwanCityHistoryAdapter(this, ls_list, top_view_search);
            city_search_lishi.setAdapter(lishiAdapter);
        } else {
            lishiAdapter.mNameList = ls_list;
            lishiAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
            case R.id.top_view_cancel:
                // Focus is cleared and the soft keyboard hidden before finish, so the keyboard
                // does not stay open over the previous screen.
                CloseKeyBoard();
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.city_search_delete:
                // Stored keys are removed using the current list size before the list is cleared,
                // because deleteArray needs that size to know which search_item keys to drop.
                // lishiAdapter is already set by setBqData in init.
                city_search_delete.setVisibility(View.GONE);
                deleteArray(ls_list);
                ls_list.clear();
                lishiAdapter.notifyDataSetChanged();
                break;
            case R.id.search_local_layout://找人
                CloseKeyBoard();
                // The text is recorded in history first, then sent on with the "local" type, which
                // SearchResultActivity.init maps to searchLocalList.
                addList();
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("type", "local");
                intent.putExtra("enter", enter);
                startActivity(intent);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.search_selection_layout://找线路
                CloseKeyBoard();
                addList();
                Intent intent2 = new Intent(this, SearchResultActivity.class);
                // "selection" makes SearchResultActivity call searchLineList and bind
                // SelectionAdapter.
                intent2.putExtra("type", "selection");
                intent2.putExtra("enter", enter);
                startActivity(intent2);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;

            case R.id.search_special_layout: //找体验
                CloseKeyBoard();
                addList();
                Intent intent3 = new Intent(this, SearchResultActivity.class);
                // "special" makes SearchResultActivity call searchSpecialList and bind
                // TeseAdapter.
                intent3.putExtra("type", "special");
                intent3.putExtra("enter", enter);
                startActivity(intent3);
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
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
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds enter to the history unless an equal entry exists, in which case neither the list nor
     * its order changes. The list is reversed to stored order, its oldest entry is dropped if five
     * are held, the new text is appended, the list is saved, and then it is reversed back.
     * Example: shown [e,d,c,b,a] becomes [a,b,c,d,e], loses a, gains f to give [b,c,d,e,f] for
     * saving, and is shown as [f,e,d,c,b].
     */
    private void addList() {
        boolean isrepeat = false;

        for (int i = 0; i < ls_list.size(); i++) {
            if (ls_list.get(i).equals(enter)) {
                isrepeat = true;
                break;
            }
        }
        if (!isrepeat) {
            Collections.reverse(ls_list);
            if (ls_list.size() >= 5) {
                ls_list.remove(0);
            }
            ls_list.add(enter);
            // Only the copy handed to saveArray goes through VerifyUtil.getSingle; ls_list itself
            // keeps its own contents.
            saveArray(VerifyUtil.getSingle(ls_list));
            city_search_delete.setVisibility(View.VISIBLE);
            Collections.reverse(ls_list);
            if (lishiAdapter == null) {
                lishiAdapter = new QuwanCityHistoryAdapter(this, ls_list, top_view_search);
                city_search_lishi.setAdapter(lishiAdapter);
            } else {
                lishiAdapter.mNameList = ls_list;
                lishiAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 删除
     */
    public boolean deleteArray(List<String> saveList) {
        // After commit, search_item_size is 0 and the keys search_item0 up to size minus one are
        // gone, so loadArray reads an empty history.
        editor.putInt("search_item_size", saveList.size());

        for (int i = 0; i < saveList.size(); i++) {
            editor.remove("search_item" + i);
        }
        editor.putInt("search_item_size", 0);
        return editor.commit();
    }

    /**
     * 保存
     */
    public boolean saveArray(List<String> saveList) {
        // Entry i is written under key "search_item"+i together with the count, so loadArray reads
        // the entries back in the same order. commit writes synchronously and returns whether it
        // succeeded.
        editor.putInt("search_item_size", saveList.size());
        for (int i = 0; i < saveList.size(); i++) {
            editor.remove("search_item" + i);
            editor.putString("search_item" + i, saveList.get(i));
        }
        return editor.commit();
    }

    /**
     * 读取数据
     */
    public void loadArray(List<String> getList) {
        getList.clear();
        // With no saved count, the default 0 gives an empty list. The given list is cleared first,
        // so reloading never duplicates entries.
        int length = shared.getInt("search_item_size", 0);

        for (int i = 0; i < length; i++) {
            getList.add(shared.getString("search_item" + i, null));
        }
    }

    /**
     * 关闭软键盘
     */
    public void CloseKeyBoard() {
        // clearFocus also fires the focus listener set in init, which hides the history panel.
        top_view_search.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(top_view_search.getWindowToken(), 0);
    }

}
