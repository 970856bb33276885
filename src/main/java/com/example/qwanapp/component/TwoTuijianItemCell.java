/*
 * Fills a two-slot row from the first one or two HOMEMEILI records of a list. Each slot shows a
 * nickname, joined tags, an optional special tag, a grade badge and a Glide-loaded avatar.
 * bindData always calls init first, which finds the child views once and keeps them in fields for
 * later binds. Tapping an avatar opens IndigeneDetailActivity with that record's localId. An empty
 * list leaves every view as it was, and a one-record list hides the second slot while keeping its
 * space.
 */
package com.example.qwanapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.List;

public class TwoTuijianItemCell extends LinearLayout {
	/**
	 * The click handlers cast this context to Activity, so the view must be created with an
	 * Activity context or a tap throws ClassCastException.
	 */
	Context mContext;
	private TextView username1, username2, good1, good2, home_tj1, home_tj2, biaoqian1_name, biaoqian2_name;
	private ImageView vip1, vip2;
	private LinearLayout item1, item2, biaoqian1, biaoqian2;
	private WebImageView head1, head2;
	
	/**
	 * The (Context, AttributeSet) signature lets a layout inflate this view; its children are
	 * added only after the constructor returns, which is why view lookup waits until init.
	 */
	public TwoTuijianItemCell(Context con, AttributeSet attrs) {
		super(con, attrs);
		mContext = con;
	}
	
	/**
	 * Each field is looked up only while it is still null, so repeated binds skip the searches.
	 * item1 and item2 must be found first, because both slots use the same child ids and the other
	 * lookups search inside one slot to tell them apart.
	 */
	void init() {
		if (item1 == null) {
			item1 = (LinearLayout) findViewById(R.id.tj_item_one);
		}
		if (item2 == null) {
			item2 = (LinearLayout) findViewById(R.id.tj_item_two);
		}
		if (head1 == null) {
			head1 = (WebImageView) item1.findViewById(R.id.home_tj_head);
		}
		if (head2 == null) {
			head2 = (WebImageView) item2.findViewById(R.id.home_tj_head);
		}
		
		if (biaoqian1_name == null) {
			biaoqian1_name = (TextView) item1.findViewById(R.id.home_tj_biaoqian_name);
		}
		if (biaoqian2_name == null) {
			biaoqian2_name = (TextView) item2.findViewById(R.id.home_tj_biaoqian_name);
		}
		
		if (username1 == null) {
			username1 = (TextView) item1.findViewById(R.id.home_tj_username);
		}
		if (username2 == null) {
			username2 = (TextView) item2.findViewById(R.id.home_tj_username);
		}
		if (good1 == null) {
			good1 = (TextView) item1.findViewById(R.id.home_tj_good);
		}
		if (good2 == null) {
			good2 = (TextView) item2.findViewById(R.id.home_tj_good);
		}
		if (home_tj1 == null) {
			home_tj1 = (TextView) item1.findViewById(R.id.home_tj);
		}
		if (home_tj2 == null) {
			home_tj2 = (TextView) item2.findViewById(R.id.home_tj);
		}
		
		if (vip1 == null) {
			vip1 = (ImageView) item1.findViewById(R.id.home_tj_vip);
		}
		if (vip2 == null) {
			vip2 = (ImageView) item2.findViewById(R.id.home_tj_vip);
		}
		
		if (biaoqian1 == null) {
			biaoqian1 = (LinearLayout) item1.findViewById(R.id.home_tj_biaoqian);
		}
		if (biaoqian2 == null) {
			biaoqian2 = (LinearLayout) item2.findViewById(R.id.home_tj_biaoqian);
		}
	}
	
	/**
	 * listData must not be null; entries past the second are ignored.
	 */
	public void bindData(List<HOMEMEILI> listData) {
		init();
		if (listData.size() > 0) {
			final HOMEMEILI itemOne = listData.get(0);
			String name1 = itemOne.specialTag;
			// The special-tag box is shown only for a non-null, non-empty value; null or "" hides
			// the whole box, not just its text.
			if (!"".equals(name1) && name1 != null) {
				biaoqian1.setVisibility(View.VISIBLE);
				biaoqian1_name.setText(name1);
			} else {
				biaoqian1.setVisibility(View.GONE);
			}
			
			username1.setText(itemOne.nickname);
			// tags must be non-null. The entries are joined with the separator character and no
			// leading separator, so [a, b, c] becomes a, then the separator and b, then the
			// separator and c. An empty list sets a single space, replacing any text from an
			// earlier bind.
			if (itemOne.tags.size() > 0) {
				String tag = "";
				for (int i = 0; i < itemOne.tags.size(); i++) {
					if (i == 0) {
						tag += itemOne.tags.get(i);
					} else {
						tag += "、" + itemOne.tags.get(i);
					}
				}
				good1.setText(tag);
			} else {
				good1.setText(" ");
			}
			// grade must be non-null because equals is called on it. Values "1" to "8" show the
			// label and the badge with drawable v1 to v8, so "3" shows v3. Any other value, such
			// as "0" or "9", hides both.
			String grade = itemOne.grade;
			if (grade.equals("1")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v1);
			} else if (grade.equals("2")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v2);
			} else if (grade.equals("3")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v3);
			} else if (grade.equals("4")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v4);
			} else if (grade.equals("5")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v5);
			} else if (grade.equals("6")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v6);
			} else if (grade.equals("7")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v7);
			} else if (grade.equals("8")) {
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v8);
			} else {
				home_tj1.setVisibility(View.GONE);
				vip1.setVisibility(View.GONE);
			}
			// The placeholder shows until the avatar loads, and DiskCacheStrategy.ALL keeps both
			// the downloaded and the resized image on disk.
			Glide.with(mContext)
					.load(itemOne.icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image)
					.into(head1);
			// itemOne is final and captured, so a tap opens the record from this bind; binding
			// again replaces the listener.
			head1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, IndigeneDetailActivity.class);
					it.putExtra("localId",itemOne.localId);
					mContext.startActivity(it);
					((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			});

			// The second slot is made visible again here, because an earlier bind with one record
			// may have hidden it.
			if (listData.size() > 1) {
				item2.setVisibility(View.VISIBLE);
				final HOMEMEILI itemTwo = listData.get(1);
				String name2 = itemTwo.specialTag;
				if (!"".equals(name2) && name2 != null) {
					biaoqian2.setVisibility(View.VISIBLE);
					biaoqian2_name.setText(name2);
				} else {
					biaoqian2.setVisibility(View.GONE);
				}
				
				username2.setText(itemTwo.nickname);
				if (itemTwo.tags.size() > 0) {
					String tag = "";
					for (int i = 0; i < itemTwo.tags.size(); i++) {
						if (i == 0) {
							tag += itemTwo.tags.get(i);
						} else {
							tag += "、" + itemTwo.tags.get(i);
						}
					}
					good2.setText(tag);
				} else {
					good2.setText(" ");
				}
				String grade2 = itemTwo.grade;
				if (grade2.equals("1")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v1);
				} else if (grade2.equals("2")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v2);
				} else if (grade2.equals("3")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v3);
				} else if (grade2.equals("4")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v4);
				} else if (grade2.equals("5")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v5);
				} else if (grade2.equals("6")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v6);
				} else if (grade2.equals("7")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v7);
				} else if (grade2.equals("8")) {
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v8);
				} else {
					home_tj2.setVisibility(View.GONE);
					vip2.setVisibility(View.GONE);
				}
				Glide.with(mContext)
						.load(itemTwo.icon)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(head2);
				head2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, IndigeneDetailActivity.class);
						it.putExtra("localId",itemTwo.localId);
						mContext.startActivity(it);
						((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
			} else {
				// INVISIBLE rather than GONE, so the empty slot still takes its layout space.
				item2.setVisibility(View.INVISIBLE);
			}
			
		}
	}
}
