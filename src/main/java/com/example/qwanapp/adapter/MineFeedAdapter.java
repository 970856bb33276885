/*
 * Binds a user's own feed posts to list rows and handles each row's actions. getView reuses rows
 * through an ItemViewTag holder and fills avatar, name, sex icon, age, time, text with highlighted
 * tags, place, photo grid and like and comment counts from the DYNAMIC at that position. A row tap
 * opens the post's detail; the like label toggles the like through OnclickModel and updates the
 * row and the DYNAMIC in place; the delete icon opens a dialog that either reopens the post for
 * editing or asks MineFeedModel to delete it. The Context must be an Activity, since click
 * handlers cast it to one.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineFeedModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.DYNAMIC;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;

public class MineFeedAdapter  extends BaseAdapter {
	
	/**
	 * Replaced in the constructor by the caller's list, so the adapter shows whatever that same
	 * list object holds when notified of changes.
	 */
	public ArrayList<DYNAMIC> mFeedList = new ArrayList<DYNAMIC>();
	private Context mContext;
	Resources resource;
	private LayoutInflater mInflater;
	private OnclickModel onclickModel;
	/**
	 * Receives delete requests from the dialog; the adapter itself never removes items from
	 * mFeedList.
	 */
	private MineFeedModel model;
	
	public MineFeedAdapter(Context context, ArrayList<DYNAMIC> datasource, MineFeedModel model) {
		this.mFeedList = datasource;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		resource = mContext.getResources();
		this.model = model;
		// One OnclickModel is shared by every row's like handler.
		onclickModel = new OnclickModel(mContext);
	}

	@Override
	public int getCount() {
		return mFeedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// Child views are looked up only for a newly inflated row; recycled rows carry their
		// holder in the view tag.
		if (convertView == null) {
			viewTag = new ItemViewTag();			
			convertView = mInflater.inflate(R.layout.fragment_find_one_item, null);		
			
			viewTag.find_one_img = (RoundImageView)convertView.findViewById(R.id.find_one_img);
			viewTag.find_one_username = (TextView)convertView.findViewById(R.id.find_one_username);
			viewTag.find_one_sex = (ImageView)convertView.findViewById(R.id.find_one_sex);
			viewTag.find_one_age = (TextView)convertView.findViewById(R.id.find_one_age);		
			viewTag.find_one_time = (TextView)convertView.findViewById(R.id.find_one_time);
			viewTag.find_one_text = (TextView)convertView.findViewById(R.id.find_one_text);	
			viewTag.find_one_address = (TextView)convertView.findViewById(R.id.find_one_address);		
			viewTag.find_one_layout_pic = (LinearLayout)convertView.findViewById(R.id.find_one_layout_pic);
			viewTag.find_one_gv_pic = (MyGridView)convertView.findViewById(R.id.find_one_gv_pic);
			viewTag.find_one_pv = (TextView)convertView.findViewById(R.id.find_one_pv);	
			viewTag.find_one_comment = (TextView)convertView.findViewById(R.id.find_one_comment);
			
			viewTag.feed_delete = (ImageView)convertView.findViewById(R.id.feed_delete);
			
			convertView.setTag(viewTag);
		}
		else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		final DYNAMIC dynamic = mFeedList.get(position);
		
		//照片(头像)
		Glide.with(mContext).load(dynamic.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(mContext)).placeholder(R.drawable.default_head2).into(viewTag.find_one_img);
		//昵称
		viewTag.find_one_username.setText(dynamic.nickName);
		//头像性别
		if ("F".equals(dynamic.sex)) {
			// Only "F" and "M" set an icon; any other value leaves the ImageView unchanged.
			viewTag.find_one_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		} else if("M".equals(dynamic.sex)) {
			viewTag.find_one_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
		}
		//年龄
		if (TextUtils.isEmpty(dynamic.age)) {
			// INVISIBLE rather than GONE keeps the age's space in the row layout.
			viewTag.find_one_age.setVisibility(View.INVISIBLE);
		} else {
			viewTag.find_one_age.setVisibility(View.VISIBLE);
			viewTag.find_one_age.setText(dynamic.age+"岁");
		}		
		//时间
		viewTag.find_one_time.setText(dynamic.releaseTime);		
		
		//标签和内容
		String content = dynamic.content;
		// Tags are appended as "#tag" with no separator, so content "Nice view" with tags sea and
		// sun becomes "Nice view#sea#sun".
		String bqstr = "";
		if(!TextUtils.isEmpty(dynamic.tags)){
			ArrayList<String> tgs=VerifyUtil.stringToList(dynamic.tags);
			for (int i = 0; i < tgs.size(); i++) {
				bqstr += "#"+tgs.get(i);
			}
		}
		content += bqstr;
		SpannableString ss = new SpannableString(content);			
		// The red span runs from the end of the original content to the end of the combined text,
		// so only the tag part is colored; in the example above it covers characters 9 to 17.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")), dynamic.content.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		viewTag.find_one_text.setText(ss);
		
		//景点
		viewTag.find_one_address.setText(dynamic.areaName);		
		
		//图片
		if(!TextUtils.isEmpty(dynamic.photos)){
			// Column count follows the photo count: one photo uses one column, two or four use two
			// columns (four gives a 2x2 grid), and any other count uses three.
			if (VerifyUtil.stringToList(dynamic.photos).size() == 1) {
				viewTag.find_one_gv_pic.setNumColumns(1);
			} else if (VerifyUtil.stringToList(dynamic.photos).size() == 2 || VerifyUtil.stringToList(dynamic.photos).size() == 4) {
				viewTag.find_one_gv_pic.setNumColumns(2);
			} else {
				viewTag.find_one_gv_pic.setNumColumns(3);
			}
			viewTag.find_one_layout_pic.setVisibility(View.VISIBLE);
			// A new ImageAdapter is built on every bind, so a recycled row shows this post's
			// photos and not the previous one's.
			ImageAdapter adapter = new ImageAdapter(mContext, VerifyUtil.stringToList(dynamic.photos));
			viewTag.find_one_gv_pic.setAdapter(adapter);
		} else{
			// GONE removes the photo area entirely when the post has no photos.
			viewTag.find_one_layout_pic.setVisibility(View.GONE);
		}
		
		//评论和点赞
		viewTag.find_one_pv.setText("点赞(" + dynamic.pickCount + ")");
		// isAdmire "1" shows the red icon; any other value shows the gray one.
		Drawable pvDrawable = resource.getDrawable("1".equals(dynamic.isAdmire) ? R.drawable.find_redlick : R.drawable.find_graylick);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the icon does not appear.
		pvDrawable.setBounds(0, 0, pvDrawable.getMinimumWidth(), pvDrawable.getMinimumHeight());
		viewTag.find_one_pv.setCompoundDrawables(pvDrawable, null, null, null);
		viewTag.find_one_comment.setText("评论(" + dynamic.commentCount + ")");
		
		//删除
		viewTag.feed_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog(dynamic);
			}
		});
		
		//点击事件
		final ItemViewTag tag = viewTag;
		
		//点赞
		viewTag.find_one_pv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isAdmire "0" means not yet liked, so a click sends a like; "1" sends an unlike.
				// The shown count is adjusted by one locally from pickCount, which must parse as
				// an integer. isAdmire and pickCount are updated too, so the next click undoes it.
				if ("0".equals(dynamic.isAdmire)) {	
					onclickModel.clickAdmire("1", dynamic.id);
					Drawable drawable = resource.getDrawable(R.drawable.find_redlick);  
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			        tag.find_one_pv.setCompoundDrawables(drawable, null, null, null);
					tag.find_one_pv.setText("点赞(" + (Integer.parseInt(dynamic.pickCount)+1) + ")");	
					dynamic.setIsAdmire("1");
					dynamic.pickCount = String.valueOf(Integer.parseInt(dynamic.pickCount) + 1);
				} else if("1".equals(dynamic.isAdmire)){		
					onclickModel.clickAdmire("0", dynamic.id);
					Drawable drawable = resource.getDrawable(R.drawable.find_graylick);  
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			        tag.find_one_pv.setCompoundDrawables(drawable, null, null, null);
					tag.find_one_pv.setText("点赞(" + (Integer.parseInt(dynamic.pickCount)-1) + ")");	
					dynamic.setIsAdmire("0");
					dynamic.pickCount = String.valueOf(Integer.parseInt(dynamic.pickCount) - 1);
				}	
			}
		});
		
		// Opens the post's detail screen with its id plus the author's user id and user type.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FindDetailActivity.class);
				intent.putExtra("travelDynamicId", dynamic.id);
				intent.putExtra("targetUserId", dynamic.userId);
				intent.putExtra("targetUserType", dynamic.userType);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class ItemViewTag {
		private RoundImageView find_one_img;
		private TextView find_one_username;		
		private ImageView find_one_sex;		
		private TextView find_one_age;		
		private TextView find_one_time;		
		private TextView find_one_address;		
		private TextView find_one_text;
		private LinearLayout find_one_layout_pic;
		private MyGridView find_one_gv_pic;
		private TextView find_one_pv;
		private TextView find_one_comment;
		
		private ImageView feed_delete;
	}
	
	/**
	 * Holds only the most recently opened delete dialog; each call to deleteDialog replaces it,
	 * and the button handlers dismiss through this field.
	 */
	AlertDialog dialog;
	
	public void deleteDialog(final DYNAMIC dynamic){
		// show() runs first so that the content set on the window below replaces the default alert
		// layout instead of being overwritten when the dialog is first shown.
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		Window window = dialog.getWindow();
		// Clearing this flag lets the soft keyboard appear over the dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes(); 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;      
		// Full width, wrapped height, fully opaque, with the screen behind dimmed to 80 percent.
		lp.dimAmount=0.8f; 
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);	
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_feed_delete, null);
		window.setContentView(view);	
	
		LinearLayout change = (LinearLayout)view.findViewById(R.id.dialog_feed_change);
		LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialog_feed_delete);

		change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Reopens the post in the publish screen for editing, passing its current content,
				// place, tags and photo list; "from" tells that screen the request came from this
				// list.
				Intent intent = new Intent(mContext, PublishActivity.class);
				intent.putExtra("from", "MineFeedActivity");
				intent.putExtra("travelDynamicId", dynamic.id);
				intent.putExtra("content", dynamic.content);
				intent.putExtra("areaName", dynamic.areaName);
				intent.putExtra("areaId", dynamic.areaId);
				intent.putExtra("chooseTags", dynamic.themeTagList);
				intent.putExtra("imageList", VerifyUtil.stringToList(dynamic.photos));
				
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Only the id goes to the model; the adapter's list is not changed here.
				model.delete(dynamic.id);
			}
		});
		// A tap outside the dialog closes it without choosing either action.
		dialog.setCanceledOnTouchOutside(true);
	}
}
