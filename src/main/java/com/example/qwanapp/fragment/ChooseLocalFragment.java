/*
 * Shows one person's profile from a CHOOSELOCALDETAIL. The profile is a list header with avatar,
 * details, a tag grid and an optional car section, and evaluations are listed below it. onCreate
 * reads the record from the arguments before onCreateView calls init, which fills the header and
 * sets the list adapter when evaluations exist. Pulling up to load more asks EstimateModel for
 * another page. OnMessageResponse then turns the new LOCALESTIMATE records into ESTIMATE objects,
 * appends them to cldetail.evaluationList and refreshes the adapter.
 */
package com.example.qwanapp.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.ChooseLocalEstimateAdapter;
import com.example.qwanapp.adapter.PublicRedBqAdapter;
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.protocol.LOCALESTIMATE;
import com.example.qwanapp.protocol.USERINFO;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLocalFragment extends BaseFragment implements BusinessResponse, View.OnClickListener, XListView.IXListViewListener {

    private Bundle fragmentArgs;
    /**
     * The empty instance is replaced in onCreate. The fragment arguments must exist and hold a
     * CHOOSELOCALDETAIL under "chooselocaldetail", or init fails reading its fields.
     */
    private CHOOSELOCALDETAIL cldetail = new CHOOSELOCALDETAIL();
    private View mainView, headView;
    private FrameLayout chooselocal_layout;
    private ImageView chooselocal_head;//本地人头像
    private TextView chooselocal_nickname;//本地人名字
    private ImageView chooselocal_bg;//本地人背景
    private ImageView chooselocal_zzc;//本地人上面遮罩层
    private TextView chooselocal_ageandcity;//本地人年龄和城市
    private ImageView chooselocal_grade;//本地人等级
    private TextView chooselocal_description;//本地人描述
    private TextView chooselocal_profession;//本地人职业
    private TextView chooselocal_hometown;//本地人籍贯
    private TextView chooselocal_language;//本地人语言
    private TextView chooselocal_constellation;//本地人星座
    private MyGridView chooselocal_label;//本地人标签
    private TextView chooselocal_car_number;//本地人车牌号
    private TextView chooselocal_car_data;//本地人载客量行李
    private TextView chooselocal_car_stype;//本地人车型
    private WebImageView chooselocal_car_img;//本地人爱车图片
    private ChooseLocalEstimateAdapter adapter;
    private TextView chooselocal_chat;
    private TextView chooselocal_content;
    private LinearLayout car_annual_layout;
    private LinearLayout chooselocal_car_layout;
    private XListView mlistView;
    private EstimateModel model;
    private TextView getEvaluationText;
    Resources resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated on its own so init can attach it to the list above the evaluation
        // rows.
        mainView = inflater.inflate(R.layout.chooselocal_item, null);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.chooselocal_item_head, null);
        init();
        return mainView;
    }

    /**
     * onCreate runs before onCreateView, so cldetail is set by the time init reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArgs=getArguments();
        cldetail = (CHOOSELOCALDETAIL) fragmentArgs.getSerializable("chooselocaldetail");
    }

    /**
     * Registers this fragment on the model so paging replies reach OnMessageResponse, configures
     * the list, then fills the header from cldetail.
     */
    private void init() {
        model = new EstimateModel(getContext());
        model.addResponseListener(this);
        resource = getResources();
        mlistView = (XListView) mainView.findViewById(R.id.chooselocal_listview);
        // The header is added before any adapter is set. setAdapter(null) lets the header show
        // with no rows until evaluations are bound.
        mlistView.addHeaderView(headView);
        mlistView.setDividerHeight(0);
        mlistView.setPullLoadEnable(true, false);
        // Pull-to-refresh is off, so only the load-more callback is used.
        mlistView.setPullRefreshEnable(false);
        mlistView.setRefreshTime();
        mlistView.setXListViewListener(this, 1);
        mlistView.setAdapter(null);

        chooselocal_layout = (FrameLayout) headView.findViewById(R.id.chooselocal_layout);
        chooselocal_content = (TextView) headView.findViewById(R.id.chooselocal_content);
        chooselocal_head = (ImageView) headView.findViewById(R.id.chooselocal_head);
        chooselocal_zzc = (ImageView) headView.findViewById(R.id.chooselocal_zzc);
        chooselocal_nickname = (TextView) headView.findViewById(R.id.chooselocal_nickname);
        chooselocal_grade = (ImageView) headView.findViewById(R.id.chooselocal_grade);
        chooselocal_ageandcity = (TextView) headView.findViewById(R.id.chooselocal_ageandcity);
        chooselocal_bg = (ImageView) headView.findViewById(R.id.chooselocal_bg);
        chooselocal_chat = (TextView) headView.findViewById(R.id.chooselocal_chat);
        chooselocal_description = (TextView) headView.findViewById(R.id.chooselocal_description);
        chooselocal_profession = (TextView) headView.findViewById(R.id.chooselocal_profession);
        chooselocal_hometown = (TextView) headView.findViewById(R.id.chooselocal_hometown);
        chooselocal_language = (TextView) headView.findViewById(R.id.chooselocal_language);
        chooselocal_constellation = (TextView) headView.findViewById(R.id.chooselocal_constellation);
        chooselocal_label = (MyGridView) headView.findViewById(R.id.chooselocal_label);
        car_annual_layout = (LinearLayout) headView.findViewById(R.id.car_annual_layout);
        chooselocal_car_layout = (LinearLayout) headView.findViewById(R.id.chooselocal_car_layout);
        chooselocal_car_img = (WebImageView) headView.findViewById(R.id.chooselocal_car_img);
        chooselocal_car_img.setOnClickListener(this);
        chooselocal_car_stype = (TextView) headView.findViewById(R.id.chooselocal_car_stype);
        chooselocal_car_number = (TextView) headView.findViewById(R.id.chooselocal_car_number);
        chooselocal_car_data = (TextView) headView.findViewById(R.id.chooselocal_car_data);
        getEvaluationText = (TextView) headView.findViewById(R.id.getEvaluationText);
        chooselocal_chat.setOnClickListener(this);
        // Sizes the profile card from the screen width. With a 1080-pixel width at 480 dpi, 40 dp
        // is 120 px and 23 dp is 69 px, giving a 960 by 1011 pixel box.
        int xScreenwidth = MyApplication.screenWidth;
        int SIZE1 = 40;
        int SIZE2 = xScreenwidth - getPixelsFromDp(SIZE1);
        int SIZE3 = xScreenwidth - getPixelsFromDp(23);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(SIZE2, SIZE3);
        chooselocal_layout.setLayoutParams(lps);
        // "0" shows refuseReason with the background image and no overlay, and "1" shows the
        // overlay and hides the text and background. Any other value leaves the visibilities from
        // the layout.
        if ("0".equals(cldetail.isOptional)) {
            chooselocal_content.setVisibility(View.VISIBLE);
            chooselocal_content.setText(cldetail.refuseReason);
            chooselocal_zzc.setVisibility(View.GONE);
            chooselocal_bg.setVisibility(View.VISIBLE);
        } else if ("1".equals(cldetail.isOptional)) {
            chooselocal_content.setVisibility(View.GONE);
            chooselocal_zzc.setVisibility(View.VISIBLE);
            chooselocal_bg.setVisibility(View.GONE);
        }
        Glide.with(this)
                .load(cldetail.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_c)
                .into(chooselocal_head);
        chooselocal_nickname.setText(cldetail.nickName);
        chooselocal_ageandcity.setText(cldetail.age + "岁," + cldetail.serviceCityDesc);
        // setCompoundDrawables draws with the drawable's own bounds, so setBounds must come first
        // or nothing appears. A sex value matching neither literal gets no icon.
        if ("女".equals(cldetail.sex)) {
            Drawable drawable = resource.getDrawable(R.drawable.mine_girl);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chooselocal_ageandcity.setCompoundDrawables(drawable, null, null, null);
        } else if ("男".equals(cldetail.sex)) {
            Drawable drawable = resource.getDrawable(R.drawable.mine_boy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chooselocal_ageandcity.setCompoundDrawables(drawable, null, null, null);
        }
        // Only grades "1" to "5" set an image; any other value keeps whatever the layout shows.
        if ("1".equals(cldetail.grade)) {
            chooselocal_grade.setImageResource(R.drawable.v1);
        } else if ("2".equals(cldetail.grade)) {
            chooselocal_grade.setImageResource(R.drawable.v2);
        } else if ("3".equals(cldetail.grade)) {
            chooselocal_grade.setImageResource(R.drawable.v3);
        } else if ("4".equals(cldetail.grade)) {
            chooselocal_grade.setImageResource(R.drawable.v4);
        } else if ("5".equals(cldetail.grade)) {
            chooselocal_grade.setImageResource(R.drawable.v5);
        }
        chooselocal_description.setText(cldetail.localDescription);
        chooselocal_profession.setText(cldetail.occupation);
        chooselocal_hometown.setText(cldetail.hometown);
        chooselocal_language.setText(cldetail.language);
        chooselocal_constellation.setText(cldetail.star);
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(getActivity(), VerifyUtil.stringToList(cldetail.userTags));
        chooselocal_label.setAdapter(sAdapter);
        // Only "0" hides the car section; any other value, including null, shows it and fills the
        // car fields.
        if ("0".equals(cldetail.isNeedCar)) {
            car_annual_layout.setVisibility(View.INVISIBLE);
            chooselocal_car_layout.setVisibility(View.GONE);
        } else {
            car_annual_layout.setVisibility(View.VISIBLE);
            chooselocal_car_layout.setVisibility(View.VISIBLE);
            // Uses the first car photo; an empty carPhotos list loads nothing and the placeholder
            // is shown.
            Glide.with(this).load(VerifyUtil.stringToList(cldetail.carPhotos).isEmpty() ? null : VerifyUtil.stringToList(cldetail.carPhotos).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(chooselocal_car_img);
            chooselocal_car_stype.setText(cldetail.carModel);
            chooselocal_car_number.setText(cldetail.carLevel);
            // The load and luggage values are joined with a comma after the fixed prefix.
            chooselocal_car_data.setText("可载" + cldetail.carLoad + "," + cldetail.luggageSpace);
        }
        // evaluationList must be non-null. With no evaluations the list keeps a null adapter until
        // a load-more reply calls setAdapter.
        if (cldetail.evaluationList.size() > 0) {
            setAdapter();
        }

    }

    /**
     * The evaluations heading is hidden only when the total count is exactly "0"; an empty or null
     * count shows it. The first call creates the adapter, and later calls point it at the same
     * list and notify it.
     */
    private void setAdapter() {
        if (!TextUtils.isEmpty(cldetail.evaluationTotalCount) && "0".equals(cldetail.evaluationTotalCount)) {
            getEvaluationText.setVisibility(View.GONE);
        } else {
            getEvaluationText.setVisibility(View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new ChooseLocalEstimateAdapter(getActivity(), cldetail.evaluationList);
            mlistView.setAdapter(adapter);
        } else {
            adapter.list = cldetail.evaluationList;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh is disabled in init, so this callback has nothing to do.
     */
    @Override
    public void onRefresh(int id) {

    }

    /**
     * A new page is requested only while fewer evaluations are shown than the total. For example,
     * 10 shown with a total of "25" fetches more, while 25 shown stops. The total must be numeric
     * here, because a non-empty, non-numeric value or null makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public void onLoadMore(int id) {
        if (!"".equals(cldetail.evaluationTotalCount)) {
            if (cldetail.evaluationList.size() < Integer.parseInt(cldetail.evaluationTotalCount)) {
                // Returning leaves the load-more indicator running until OnMessageResponse stops
                // it.
                model.userEstimateListMoreServer(cldetail.userId);
                return;
            }
        }
        mlistView.stopLoadMore();
    }

    /**
     * Both indicators stop for every reply, even a failed one, so the list is never left in the
     * loading state.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        mlistView.stopRefresh();
        mlistView.stopLoadMore();

        // Rows are appended only when res_code is "1" and the URL ends with the LOCALESTIMATE
        // path.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.LOCALESTIMATE)) {
                mlistView.setRefreshTime();
                // The page just fetched is the end of model.userEstimates; it is added to the shown
                // reviews, so the list grows and paging stops at the total.
                JSONArray page = jo.optJSONArray("evaluationList");
                // If userEstimates holds 30 records and the page has 10, indexes 20 to 29 are
                // converted. A missing page array gives an empty range, so nothing is appended.
                for (int i = model.userEstimates.size() - (page == null ? 0 : page.length()); i < model.userEstimates.size(); i++) {
                    LOCALESTIMATE more = model.userEstimates.get(i);
                    ESTIMATE estimate = new ESTIMATE();
                    estimate.userInfo = new USERINFO();
                    estimate.userInfo.icon = more.icon;
                    estimate.userInfo.nickName = more.nickname;
                    estimate.userOrderLevel = more.level;
                    estimate.userEvaluationTime = more.evaluationTime;
                    estimate.userContent = more.userContent;
                    estimate.userImages = more.userImages;
                    estimate.localContent = more.localContent;
                    estimate.localEvaluationTime = more.localEvaluationTime;
                    cldetail.evaluationList.add(estimate);
                }
                setAdapter();
            }
        }
    }


    /**
     * Chat passes the person's userId, icon and nickname. Tapping the car photo passes the whole
     * carPhotos list and starts the viewer at position 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooselocal_chat:
                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                chatIntent.putExtra("userId", cldetail.userId);
                chatIntent.putExtra("headimgurl", cldetail.icon);
                chatIntent.putExtra("nickname", cldetail.nickName);
                getActivity().startActivity(chatIntent);
                getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
            case R.id.chooselocal_car_img:
                Intent it = new Intent(getActivity(), VPActivity.class);
                it.putExtra("position", 0);
                it.putStringArrayListExtra("mUrlList", VerifyUtil.stringToList(cldetail.carPhotos));
                getActivity().startActivity(it);
                getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
                break;
        }
    }

    /**
     * Converts dp to pixels against the 160 dpi baseline with integer math that truncates; 23 dp
     * at 420 dpi is 9660 / 160 = 60.375, returned as 60.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return size * metrics.densityDpi / 160;
    }
}
