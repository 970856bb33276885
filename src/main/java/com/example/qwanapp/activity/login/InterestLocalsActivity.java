/*
 * Second tag-selection step. It requests tags of kind "1" through InterestModel, fills the grid
 * when the FINDTAG reply arrives, and on "next" saves the chosen tags as one comma-joined string
 * with kind "1". A successful SAVETAG reply opens RegisterInActivity and finishes this screen.
 * Every key is swallowed, so inside this screen the successful save is the only way forward.
 */
package com.example.qwanapp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.InterestTagAdapter;
import com.example.qwanapp.model.InterestModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestLocalsActivity  extends BaseActivity implements View.OnClickListener, BusinessResponse{

    private GridView gridview;
    private TextView next;
    private InterestTagAdapter adapter;
    private InterestModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        init();
    }

    /**
     * 初始化标签数据
     */
    private void init(){
        gridview = (GridView) findViewById(R.id.interest_gridview);
        next = (TextView) findViewById(R.id.interest_next);

        next.setOnClickListener(this);
        // 先从服务器得到标签列表
        model = new InterestModel(this);
        model.addResponseListener(this);
        // 只显示本地
        model.getFindTag("1");
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        // Both the FINDTAG and SAVETAG replies arrive through this single callback and are told
        // apart by URL suffix. Any res_code other than "1" is ignored without a message.
        if (model.responsePublic.res_code.equals("1")){
            if (url.endsWith(ProtocolConst.FINDTAG)){
                // 对list 列表进行显示
                adapter = new InterestTagAdapter(this,model.findtags);
                gridview.setAdapter(adapter);
            }

            if (url.endsWith(ProtocolConst.SAVETAG)){
                // 关注保存成功
                // 回到登陆界面
                Intent intent = new Intent(this,RegisterInActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
                // finish comes after startActivity so that this step isn't left on the back stack
                // behind the next screen.
                finish();// 关闭当前界面
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.interest_next:
                // adapter is created only after the FINDTAG response arrives. A tap on next before
                // then is treated as no selection.
                if (adapter == null || adapter.result.size()==0){
                    // 没有选择服务标签
                    // 得到toast类的对象
                    ToastView toast = new ToastView(this, "请选择服务标签后提交");
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);//在居中的位置
                    toast.show();
                }else {
                    // 将用户选择的标签数据提交
                    // 得到标签的名字
                    String tagNames = "";

                    // Joins the selections with commas and no trailing separator. For example,
                    // result ["a","b","c"] gives "a,b,c", and a single ["a"] gives "a".
                    for (int i = 0; i <adapter.result.size() ; i++) {
                        if (i==0){
                            tagNames = tagNames+adapter.result.get(i);
                        }else {
                            tagNames = tagNames+","+adapter.result.get(i);
                        }
                    }
                    // 存入数据种类为1
                    model.saveTag(tagNames,"1");
                }
                break;
        }
    }
    /**
     * Returning true for every keyCode means even back never reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽所有按键，包括返回键
        return true;
    }
}
