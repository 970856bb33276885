/*
 * Lets the user pick languages from a fixed grid of ten and returns the choice as one comma-joined
 * string. The current choice arrives as a comma-separated string extra. It seeds the list given to
 * LanguageAdapter and sets each item's starting state. The confirm button joins the adapter's
 * result list and returns it with result code 2. Back, from the title bar or the key, opens a
 * dialog instead of leaving.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.LanguageAdapter;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.BIAOQIAN;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{


    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;

    private MyGridView language_gv;

    private LanguageAdapter lgAdapter;
    private ArrayList<BIAOQIAN> languageList = new ArrayList<BIAOQIAN>();

    /**
     * Incoming comma-separated choice. Null or empty leaves every item at state "0" and results
     * empty.
     */
    private String language = "";

    ShareDialog sd;
    /**
     * Arrays.asList gives a fixed-size list, so results holds a growable copy of it for the
     * adapter.
     */
    private List<String> result = new ArrayList<String>();
    private ArrayList<String>  results = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_language);
        init();
    }

    private void init() {
        sd = new ShareDialog(this);

        Intent intent = getIntent();
        language = intent.getStringExtra("language");
        if (!TextUtils.isEmpty(language)) {
            // E.g. two names separated by a comma become a two-element list.
            result = Arrays.asList(language.split("\\,"));
            results.addAll(result);
        }


        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("语言能力");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("完成");

        language_gv = (MyGridView) findViewById(R.id.language_gv);


        BIAOQIAN hotList_item1 = new BIAOQIAN();
        hotList_item1.setText("普通话");
        // State is "1" when the incoming string contains this item's text, else "0". The test is a
        // substring match on the whole string, not a lookup in the split list.
        if (!TextUtils.isEmpty(language) && language.contains("普通话")){
            hotList_item1.setState("1");
        }else {
            hotList_item1.setState("0");
        }
        languageList.add(hotList_item1);
        BIAOQIAN hotList_item2 = new BIAOQIAN();
        hotList_item2.setText("英语");
        if (!TextUtils.isEmpty(language) && language.contains("英语")){
            hotList_item2.setState("1");
        }else{
            hotList_item2.setState("0");
        }
        languageList.add(hotList_item2);
        BIAOQIAN hotList_item3 = new BIAOQIAN();
        hotList_item3.setText("北方方言");
        if (!TextUtils.isEmpty(language) && language.contains("北方方言")){
            hotList_item3.setState("1");
        }else{
            hotList_item3.setState("0");
        }
        languageList.add(hotList_item3);
        BIAOQIAN hotList_item4 = new BIAOQIAN();
        hotList_item4.setText("吴方言");
        if (!TextUtils.isEmpty(language) && language.contains("吴方言")){
            hotList_item4.setState("1");
        }else{
            hotList_item4.setState("0");
        }
        languageList.add(hotList_item4);
        BIAOQIAN hotList_item5 = new BIAOQIAN();
        hotList_item5.setText("湘方言");
        if (!TextUtils.isEmpty(language) && language.contains("湘方言")){
            hotList_item5.setState("1");
        }else{
            hotList_item5.setState("0");
        }
        languageList.add(hotList_item5);
        BIAOQIAN hotList_item6 = new BIAOQIAN();
        hotList_item6.setText("赣方言");
        if (!TextUtils.isEmpty(language) && language.contains("赣方言")){
            hotList_item6.setState("1");
        }else{
            hotList_item6.setState("0");
        }
        languageList.add(hotList_item6);
        BIAOQIAN hotList_item7 = new BIAOQIAN();
        hotList_item7.setText("客家方言");
        if (!TextUtils.isEmpty(language) && language.contains("客家方言")){
            hotList_item7.setState("1");
        }else{
            hotList_item7.setState("0");
        }
        languageList.add(hotList_item7);
        BIAOQIAN hotList_item8 = new BIAOQIAN();
        hotList_item8.setText("闽北方言");
        if (!TextUtils.isEmpty(language) && language.contains("闽北方言")){
            hotList_item8.setState("1");
        }else{
            hotList_item8.setState("0");
        }
        languageList.add(hotList_item8);
        BIAOQIAN hotList_item9 = new BIAOQIAN();
        hotList_item9.setText("闽南方言");
        if (!TextUtils.isEmpty(language) && language.contains("闽南方言")){
            hotList_item9.setState("1");
        }else{
            hotList_item9.setState("0");
        }
        languageList.add(hotList_item9);
        BIAOQIAN hotList_item10 = new BIAOQIAN();
        hotList_item10.setText("粤语");
        if (!TextUtils.isEmpty(language) && language.contains("粤语")){
            hotList_item10.setState("1");
        }else{
            hotList_item10.setState("0");
        }
        languageList.add(hotList_item10);

        setLanguageData();
    }

    private void setLanguageData(){
        // The first call creates the adapter with the seeded results; later calls only swap in the
        // list and refresh.
        if (lgAdapter == null) {
            lgAdapter =  new LanguageAdapter(this, languageList, results);
            language_gv.setAdapter(lgAdapter);
        }else{
            lgAdapter.languageList = languageList;
            lgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is handled here; no model is registered with this listener in the code shown.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo,
                                  AjaxStatus status) throws JSONException {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Opens the dialog only; this handler does not finish the activity.
                sd.publicDialog("提示","是否放弃对语言的修改","放弃","继续编辑");
                break;
            case R.id.top_view_true:
                // Joins the adapter's result list with commas and no leading comma. E.g. entries a
                // and b give "a,b", and an empty list gives an empty string.
                language = "";
                for (int i = 0; i < lgAdapter.result.size(); i++) {
                    if (i == 0) {
                        language = language + lgAdapter.result.get(i);
                    } else {
                        language = language + "," + lgAdapter.result.get(i);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("language", language);
                // Result code 2, the same code IdenPhotoActivity returns.
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in,R.anim.change_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the key so the activity is not closed before the dialog is answered.
            sd.publicDialog("提示","是否放弃对语言的修改","放弃","继续编辑");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
