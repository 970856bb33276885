/*
 * Binds a list of DYNAMIC posts to the rows of a feed. Each row shows the author's avatar, name,
 * sex icon and age, the release time, the post text with its tags appended in red, the area name,
 * a photo grid, a like counter and a comment counter. A like tap requires login: it calls
 * onclickModel.clickAdmire, updates the post's isAdmire and pickCount in place, and redraws the
 * counter at once. A tap on the row opens FindDetailActivity. The feed_delete icon opens a bottom
 * dialog with share targets, chat, follow, report, "uninterested" and cancel. Every action that
 * needs a login first checks VerifyUtil.getLoginState and otherwise goes through toLogin. The
 * context must be an Activity because several handlers cast it to start transitions.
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
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.other.AccusationActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.DYNAMIC;
import com.example.qwanapp.view.RoundImageView;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class FindAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's list, so the like handler's changes to
	 * isAdmire and pickCount are made on the caller's own objects.
	 */
	public ArrayList<DYNAMIC> dynamics = new ArrayList<DYNAMIC>();
	private LayoutInflater mInflater;
	private Context mContext;
	private OnclickModel onclickModel;
	private RBUModel model;

	public FindAdapter(Context context, ArrayList<DYNAMIC> dynamics) {
		this.dynamics = dynamics;
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		resource = context.getResources();
		// Both models are built once per adapter and shared by all rows and dialogs. onclickModel
		// handles likes and follows, and model handles the "uninterested" action.
		onclickModel = new OnclickModel(mContext);
		model = new RBUModel(mContext);
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	Resources resource;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;

		// Standard holder pattern: the child views are looked up only when a new row is inflated,
		// and reused rows get them back from the tag.
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.fragment_find_one_item,
					null);

			viewTag.find_one_img = (RoundImageView) convertView
					.findViewById(R.id.find_one_img);
			viewTag.find_one_username = (TextView) convertView
					.findViewById(R.id.find_one_username);
			viewTag.find_one_sex = (ImageView) convertView
					.findViewById(R.id.find_one_sex);
			viewTag.find_one_age = (TextView) convertView
					.findViewById(R.id.find_one_age);
			viewTag.find_one_time = (TextView) convertView
					.findViewById(R.id.find_one_time);
			viewTag.find_one_text = (TextView) convertView
					.findViewById(R.id.find_one_text);
			viewTag.find_one_address = (TextView) convertView
					.findViewById(R.id.find_one_address);
			viewTag.find_one_layout_pic = (LinearLayout) convertView
					.findViewById(R.id.find_one_layout_pic);
			viewTag.find_one_gv_pic = (MyGridView) convertView
					.findViewById(R.id.find_one_gv_pic);
			viewTag.find_one_pv = (TextView) convertView
					.findViewById(R.id.find_one_pv);
			viewTag.find_one_comment = (TextView) convertView
					.findViewById(R.id.find_one_comment);
			viewTag.feed_delete = (ImageView) convertView
					.findViewById(R.id.feed_delete);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final DYNAMIC dynamic = dynamics.get(position);
		Glide.with(mContext).load(dynamic.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(mContext))
				.placeholder(R.drawable.default_head2)
				.into(viewTag.find_one_img);
		viewTag.find_one_username.setText(dynamic.nickName);
		// Only "F" and "M" set the sex icon. Any other value leaves whatever drawable the reused
		// row already had.
		if ("F".equals(dynamic.sex)) {
			viewTag.find_one_sex.setImageDrawable(resource
					.getDrawable(R.drawable.mine_girl));
		} else if ("M".equals(dynamic.sex)) {
			viewTag.find_one_sex.setImageDrawable(resource
					.getDrawable(R.drawable.mine_boy));
		}
		// An empty age hides the view with INVISIBLE, which keeps its space so the fields after it
		// do not shift.
		if (TextUtils.isEmpty(dynamic.age)) {
			viewTag.find_one_age.setVisibility(View.INVISIBLE);
		} else {
			viewTag.find_one_age.setVisibility(View.VISIBLE);
			viewTag.find_one_age.setText(dynamic.age + "岁");
		}
		viewTag.find_one_time.setText(dynamic.releaseTime);
		String bqstr = "";// 标签
		// Each tag gets a "#" prefix with no separator. For example, if stringToList gives ["a",
		// "b"], the result is "#a#b".
		if (!TextUtils.isEmpty(dynamic.tags)) {
			ArrayList<String> tgs = VerifyUtil.stringToList(dynamic.tags);
			for (int i = 0; i < tgs.size(); i++) {
				bqstr = bqstr + "#" + tgs.get(i);
			}
		}
		String content = dynamic.content + bqstr;
		SpannableString sps = new SpannableString(content);
		// The red span starts right after the post text and runs to the end, so only the appended
		// tags are coloured. With no tags, the span has zero length.
		sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3333")),
				dynamic.content.length(), content.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewTag.find_one_text.setText(sps);
		if (TextUtils.isEmpty(dynamic.areaName)) {
			viewTag.find_one_address.setVisibility(View.INVISIBLE);
		} else {
			viewTag.find_one_address.setVisibility(View.VISIBLE);
			viewTag.find_one_address.setText(dynamic.areaName);
		}
		if (!TextUtils.isEmpty(dynamic.photos)) {

			// The column count depends on the photo count: 1 photo gives one column, 2 or 4 photos
			// give two columns (a 2×2 grid for four), and any other count gives three. For
			// example, 5 photos use three columns.
			if (VerifyUtil.stringToList(dynamic.photos).size() == 1) {
				viewTag.find_one_gv_pic.setNumColumns(1);
			} else if (VerifyUtil.stringToList(dynamic.photos).size() == 2
					|| VerifyUtil.stringToList(dynamic.photos).size() == 4) {
				viewTag.find_one_gv_pic.setNumColumns(2);
			} else {
				viewTag.find_one_gv_pic.setNumColumns(3);
			}
			viewTag.find_one_layout_pic.setVisibility(View.VISIBLE);
			// A new ImageAdapter is made on every bind, so a reused row always shows this post's
			// photos.
			ImageAdapter imageAdapter = new ImageAdapter(mContext,
					VerifyUtil.stringToList(dynamic.photos));
			viewTag.find_one_gv_pic.setAdapter(imageAdapter);
		} else {
			viewTag.find_one_layout_pic.setVisibility(View.GONE);
		}

		// The like icon follows isAdmire on every bind, so a recycled row never keeps the icon of
		// the post it showed before.
		Drawable likeIcon = resource.getDrawable("1".equals(dynamic.isAdmire) ? R.drawable.find_redlick : R.drawable.find_graylick);
		likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
		viewTag.find_one_pv.setCompoundDrawables(likeIcon, null, null, null);
		viewTag.find_one_pv.setText("点赞(" + dynamic.pickCount + ")");
		viewTag.find_one_comment.setText("评论(" + dynamic.commentCount + ")");

		viewTag.feed_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog(dynamic);
			}
		});
		// A final copy of the holder, so the like listener can update this row's counter view.
		final ItemViewTag tag = viewTag;
		viewTag.find_one_pv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (VerifyUtil.getLoginState(mContext)) {
					// Only "0" and "1" are acted on. Any other isAdmire value makes the tap do
					// nothing. Each branch changes the icon, the stored flag and the count
					// together, so a later rebind draws the same state.
					if ("0".equals(dynamic.isAdmire)) {// 0未点赞 1已点赞

						onclickModel.clickAdmire("1", dynamic.id);
						Drawable drawable = resource
								.getDrawable(R.drawable.find_redlick);
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tag.find_one_pv.setCompoundDrawables(drawable, null,
								null, null);
						dynamic.setIsAdmire("1");
						// pickCount must be decimal integer text, or parseInt throws. For example,
						// "3" becomes "4" and the label reads "点赞(4)".
						dynamic.pickCount = String.valueOf(Integer
								.parseInt(dynamic.pickCount) + 1);
						tag.find_one_pv.setText("点赞("
								+ dynamic.pickCount
								+ ")");
					} else if ("1".equals(dynamic.isAdmire)) {

						onclickModel.clickAdmire("0", dynamic.id);
						Drawable drawable = resource
								.getDrawable(R.drawable.find_graylick);
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						tag.find_one_pv.setCompoundDrawables(drawable, null,
								null, null);
						dynamic.setIsAdmire("0");
						// Unliking lowers the count by one, so "4" goes back to "3".
						dynamic.pickCount = String.valueOf(Integer
								.parseInt(dynamic.pickCount) - 1);
						tag.find_one_pv.setText("点赞("
								+ dynamic.pickCount
								+ ")");
					}

				} else {
					toLogin();
				}

			}
		});

		// The whole row opens the post detail, passing the post id, the author's userId and the
		// author's userType.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, FindDetailActivity.class);
				intent.putExtra("travelDynamicId", dynamic.id);
				intent.putExtra("targetUserId", dynamic.userId);
				intent.putExtra("targetUserType", dynamic.userType);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.change_in, R.anim.change_out);
			}
		});

		return convertView;
	}

	/**
	 * Shows a centred toast, then opens LoginActivity with the bottom push transition. Every
	 * action that needs a login calls this when getLoginState is false.
	 */
	private void toLogin() {
		ToastView toast = new ToastView(mContext, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	class ItemViewTag {
		private RoundImageView find_one_img;
		private TextView find_one_username;
		private ImageView find_one_sex;
		private TextView find_one_age;
		private TextView find_one_time;
		private TextView find_one_text;
		private TextView find_one_address;
		private LinearLayout find_one_layout_pic;
		private MyGridView find_one_gv_pic;
		private TextView find_one_pv;
		private TextView find_one_comment;
		private ImageView feed_delete;
	}

	/**
	 * Builds an empty AlertDialog and replaces its content with the find_dialog_share layout. The
	 * window spans the full width at the bottom of the screen, and the content behind it is
	 * dimmed.
	 */
	public void shareDialog(final DYNAMIC dynamic) {
		final AlertDialog shareDialog = new AlertDialog.Builder(mContext)
				.create();
		// The dialog is shown before its window is changed, because AlertDialog installs its own
		// content when first shown. A setContentView made earlier would be replaced.
		shareDialog.show();

		Window window = shareDialog.getWindow();

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.find_dialog_share, null);
		window.setContentView(view);

		ImageView share_qq = (ImageView) view.findViewById(R.id.share_qq);
		// The four share buttons call static ShareDialog methods and leave this dialog open.
		share_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareDialog.showQQShare();
			}
		});
		ImageView share_qqkj = (ImageView) view.findViewById(R.id.share_qqkj);
		share_qqkj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareDialog.showQzoneShare();
			}
		});
		ImageView share_wx = (ImageView) view.findViewById(R.id.share_wx);
		share_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareDialog.showWxShare();
			}
		});
		ImageView share_pyq = (ImageView) view.findViewById(R.id.share_pyq);
		share_pyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareDialog.showPyqShare();

			}
		});
		ImageView chat = (ImageView) view.findViewById(R.id.share_chat);
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerifyUtil.getLoginState(mContext)) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("userId", dynamic.userId);
					intent.putExtra("headimgurl", dynamic.icon);
					intent.putExtra("nickname", dynamic.nickName);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.change_in, R.anim.change_out);
				} else {
					toLogin();
				}
			}
		});
		ImageView focus = (ImageView) view.findViewById(R.id.share_focus);
		focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerifyUtil.getLoginState(mContext)) {
					// The "关注成功" toast is shown right after the focus call returns, and the dialog
					// stays open.
					onclickModel.focus("1", "1", "", dynamic.userId);
					ToastView toast = new ToastView(mContext, "关注成功");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toLogin();
				}
			}
		});
		ImageView accusation = (ImageView) view.findViewById(R.id.accusation);
		accusation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerifyUtil.getLoginState(mContext)) {
					// Report and "uninterested" dismiss the dialog before acting, so it is not
					// left showing behind the next screen or after the action.
					shareDialog.dismiss();
					Intent intent = new Intent(mContext,
							AccusationActivity.class);
					intent.putExtra("targetId", dynamic.id);
					intent.putExtra("accusationType", "1");
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.change_in, R.anim.change_out);
				} else {
					toLogin();
				}
			}
		});
		ImageView uninterested = (ImageView) view
				.findViewById(R.id.uninterested);
		uninterested.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (VerifyUtil.getLoginState(mContext)) {
					shareDialog.dismiss();
					model.uninterested(dynamic.id);
				} else {
					toLogin();

				}

			}
		});
		TextView share_cencel = (TextView) view
				.findViewById(R.id.share_cencel);
		share_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareDialog.dismiss();
			}
		});
		// Touching outside the dialog also dismisses it, the same as the cancel button.
		shareDialog.setCanceledOnTouchOutside(true);
	}
}
