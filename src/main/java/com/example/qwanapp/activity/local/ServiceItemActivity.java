/*
 * Lets the user choose service contents from a system list and a user-defined list, add custom
 * entries, and delete them. The three lists arrive as intent extras, and setChooseItems marks
 * entries as selected when their contentId appears in serviceContentList. Two ServiceItemAdapter
 * instances then show them in the grids. Adds and deletes go through ChangeTagModel, and
 * OnMessageResponse applies a successful reply to the lists. Both back paths return the lists with
 * result code 2.
 */
package com.example.qwanapp.activity.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.ServiceItemAdapter;
import com.example.qwanapp.model.ChangeTagModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 服务内容 **/
@SuppressLint("NewApi")
public class ServiceItemActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private ImageView top_view_back; // 头部的返回键
    private TextView top_view_title; // 头部的标题
    private TextView one_item; // 热门服务的标题
    private TextView two_item; // 二级标题
    /**
     * Passed to both adapters along with their lists.
     */
    private TextView pslable_number;
    private MyGridView pslable_hotgv; //系统提供的GridView
    private EditText pslable_enter; //输入框
    private TextView pslable_add; //新增的按钮
    private TextView pslable_delete; //删除的按钮
    private ServiceItemAdapter psmyAdapter; //自定义内容的适配器
    private ServiceItemAdapter pshotAdapter; //系统内容的适配器
    Drawable leftDrawable;   //删除按钮左侧的图片
    /**
     * Holds the trimmed text from the last add click; OnMessageResponse later reads it as the new
     * entry's name, so it must not change between the request and the reply.
     */
    public static String enter = ""; //自定义标签
    private MyGridView pslable_mygv; //用户自定义的内容
    /**
     * Static, so it outlives this instance; init replaces it each time the activity is created.
     */
    public static ChangeTagModel model;//标签的model
    public ArrayList<SYSTEMSERVICE> systemServiceContentList = new ArrayList<>();//服务内容
    public ArrayList<SYSTEMSERVICE> userServiceContentList = new ArrayList<>();//自定义服务内容
    /**
     * The currently selected contents, drawn from both lists; init replaces it with the intent
     * extra.
     */
    public static ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<>();//所有的服务内容的集合
    /**
     * True while the custom grid is in delete mode; the add button ignores clicks then.
     */
    private boolean deleteState = false;
    private ShareDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personallable);
        init();
    }

    private void init() {
        Intent intent = this.getIntent();
        // All three extras must be supplied; a missing userServiceContentList leaves null, and the
        // size() call below throws.
        systemServiceContentList = (ArrayList<SYSTEMSERVICE>) intent.getSerializableExtra("systemServiceContentList");
        userServiceContentList = (ArrayList<SYSTEMSERVICE>) intent.getSerializableExtra("userServiceContentList");
        serviceContentList = (ArrayList<SYSTEMSERVICE>) intent.getSerializableExtra("serviceContentList");
        leftDrawable = getResources().getDrawable(R.drawable.delete_gray);
        // setCompoundDrawables draws a drawable at its bounds, so the bounds are set here before
        // the delete button reuses it.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        dialog = new ShareDialog(this);
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("服务内容");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        one_item = (TextView) findViewById(R.id.one_item);
        one_item.setText("热门服务");
        two_item = (TextView) findViewById(R.id.two_item);
        two_item.setText("自定义服务");
        pslable_number = (TextView) findViewById(R.id.pslable_number);
        pslable_hotgv = (MyGridView) findViewById(R.id.pslable_hotgv);
        pslable_mygv = (MyGridView) findViewById(R.id.pslable_mygv);
        pslable_enter = (EditText) findViewById(R.id.pslable_enter);
        pslable_add = (TextView) findViewById(R.id.pslable_add);
        pslable_delete = (TextView) findViewById(R.id.pslable_delete);
        pslable_add.setOnClickListener(this);
        pslable_delete.setOnClickListener(this);
        // With no custom entries there is nothing to delete, so the button is hidden until an add
        // succeeds.
        if (userServiceContentList.size() == 0) {
            pslable_delete.setVisibility(View.GONE);
        }
        setBqData();
        // Created after the grids are filled; registering this activity routes every model reply
        // to OnMessageResponse.
        model = new ChangeTagModel(this);
        model.addResponseListener(this);
    }
    /**设置选中的状态**/
    private void setChooseItems(){
        // Only ever sets state "1" and never clears it, so states carried in from the intent
        // remain. For example, if serviceContentList holds ids {7, 9} and the system list holds
        // {7, 8}, only the entry with id 7 is marked.
        for(int i = 0;i<systemServiceContentList.size();i++){
            for(int j = 0;j<serviceContentList.size();j++){
                if(serviceContentList.get(j).contentId.equals(systemServiceContentList.get(i).contentId)){
                    systemServiceContentList.get(i).setState("1");
                }
            }
        }
        for(int i = 0;i<userServiceContentList.size();i++){
            for(int j = 0;j<serviceContentList.size();j++){
                if(serviceContentList.get(j).contentId.equals(userServiceContentList.get(i).contentId)){
                    userServiceContentList.get(i).setState("1");
                }
            }
        }
    }
    /**设置服务内容**/
    private void setBqData() {
        setChooseItems();
        // Adapters are built once; later calls swap in the current list and refresh instead.
        if (pshotAdapter == null) {
            // Status "0" is the normal display mode (delete mode sets "1"); the final flag tells
            // the hot grid's adapter apart from the custom one's.
            pshotAdapter = new ServiceItemAdapter(this,systemServiceContentList, "0", pslable_number,true);
            pslable_hotgv.setAdapter(pshotAdapter);
        } else {
            pshotAdapter.lableList = systemServiceContentList;
            pshotAdapter.notifyDataSetChanged();
        }
        if (psmyAdapter == null) {
            psmyAdapter = new ServiceItemAdapter(this, userServiceContentList, "0", pslable_number,false);
            pslable_mygv.setAdapter(psmyAdapter);
        } else {
            psmyAdapter.lableList = userServiceContentList;
            psmyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Any other result code leaves the lists and views untouched.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.DELETETAG)) {
                CloseKeyBoard();
                for(int i = 0;i<serviceContentList.size();i++){
                    // The id is read from userServiceContentList before that entry is removed
                    // below; reversing the order would compare against the wrong entry.
                    // deletePosition comes from the custom adapter.
                    if(serviceContentList.get(i).contentId.equals(userServiceContentList.get(psmyAdapter.deletePosition).contentId)){
                        serviceContentList.remove(i);
                    }
                }
                userServiceContentList.remove(psmyAdapter.deletePosition);
                psmyAdapter.notifyDataSetChanged();
            }
            if (url.endsWith(ProtocolConst.ADDTAG)) {
                pslable_enter.setText("");
                pslable_delete.setVisibility(View.VISIBLE);
                SYSTEMSERVICE newsys = new SYSTEMSERVICE();
                newsys.setContentId(model.contentId);
                newsys.setContentName(enter);
                // A new entry starts selected only while the count from VerifyUtil.getSingle over
                // the selected list is under 5: at 4 it is added and selected, at 5 it is kept
                // unselected.
                if(VerifyUtil.getSingle(serviceContentList).size()<5){
                    newsys.setState("1");
                    serviceContentList.add(newsys);
                }else{
                    newsys.setState("0");
                }
                userServiceContentList.add(newsys);
                // Custom entries are capped at 20; reaching the cap disables and greys the add
                // button.
                if (userServiceContentList.size() >= 20) {
                    pslable_add.setClickable(false);
                    pslable_add.setBackground(getResources().getDrawable(R.drawable.gray_angular_alll));
                }
                psmyAdapter.lableList = userServiceContentList;
                psmyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back: // 头部的返回键
                CloseKeyBoard();
                // Result code 2 hands all three lists back to the caller; onKeyDown builds the
                // same result for the hardware back key.
                Intent intent = new Intent();
                intent.putExtra("serviceContentList", serviceContentList);
                intent.putExtra("systemServiceContentList", systemServiceContentList);
                intent.putExtra("userServiceContentList", userServiceContentList);
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.pslable_add:
                // Clicks during delete mode do nothing, even though the button stays clickable.
                if (!deleteState) {
                    enter = pslable_enter.getText().toString().trim();
                    if (TextUtils.isEmpty(enter)) {
                        ToastView toast = new ToastView(ServiceItemActivity.this,"请输入自定义内容");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    }
                    CloseKeyBoard();
                    // The request is sent only for non-empty input; the entry is added to the
                    // lists only when the reply arrives.
                    model.addTag("3", enter);
                }
                break;
            case R.id.pslable_delete:
                CloseKeyBoard();
                if (!deleteState) {
                    // Status "1" puts the custom adapter in delete mode; the label becomes 完成 and
                    // the add button is greyed.
                    psmyAdapter.status = "1";
                    psmyAdapter.notifyDataSetChanged();
                    deleteState = true;
                    pslable_delete.setText("完成");
                    pslable_delete.setCompoundDrawables(null, null, null, null);
                    pslable_add.setBackground(getResources().getDrawable(R.drawable.gray_angular_alll));
                } else {
                    psmyAdapter.status = "0";
                    psmyAdapter.notifyDataSetChanged();
                    deleteState = false;
                    pslable_delete.setText("删除");
                    pslable_delete.setCompoundDrawables(leftDrawable, null, null, null);
                    // Leaving delete mode restores the add button only below the 20-entry cap, so
                    // a full list stays disabled.
                    if(userServiceContentList.size()<20){
                        pslable_add.setClickable(true);
                        pslable_add.setBackground(getResources().getDrawable(R.drawable.red_angular_all));
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the top back button so that both exits return the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseKeyBoard();
            Intent intent = new Intent();
            intent.putExtra("serviceContentList", serviceContentList);
            intent.putExtra("systemServiceContentList", systemServiceContentList);
            intent.putExtra("userServiceContentList", userServiceContentList);
            setResult(2, intent);
            finish();
            overridePendingTransition(R.anim.change_in, R.anim.change_out);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    //关闭软键盘
    public void CloseKeyBoard() {
        // Focus is cleared first so the field does not keep the cursor after the keyboard hides.
        pslable_enter.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pslable_enter.getWindowToken(), 0);
    }
}
