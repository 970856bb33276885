/*
 * Runs the bottom toolbar of the main screen and switches which page fills MainActivity's
 * fragment_container. Each of the five clickable views passes a tab name to OnTabSelected.
 * Depending on the name, OnTabSelected sends the user to login, opens the locals screen, or marks
 * that tab's background and calls showFragment. showFragment hides the current page and adds or
 * shows the chosen one in a single transaction, tagging each page by its simple class name.
 * findAdded uses that tag to pick up pages the FragmentManager restored. onResume reads two static
 * flags, set by the login flow, to jump to the "mine" page once login has finished.
 */
package com.example.qwanapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.pb.VerifyUtil;

/**
 * Toolbar fragment with five tabs; each tab has a matching background view that marks it as
 * selected, and shows its page in MainActivity's fragment_container: tab_one 首页, tab_three 发现,
 * tab_five 消息, tab_six 我的 (login first). tab_four opens the locals list (IndigeneActivity).
 */
@SuppressLint("NewApi")
public class TabsFragment extends Fragment
{
	
	 /**
	  * Clickable tab views, looked up in init. Their casts must match the view types used in the
	  * toolbar layout, or init throws ClassCastException.
	  */
	 ImageButton tab_one;
	 ImageButton tab_three;
	 ImageButton tab_four;
	 TextView tab_five;
	 TextView tab_six;

	 /**
	  * Selection markers, one per tab. Each selecting branch of OnTabSelected makes exactly one of
	  * them VISIBLE and the rest INVISIBLE.
	  */
	 ImageView tab_onebg;
	 ImageView tab_threebg;
	 ImageView tab_fourbg;
	 ImageView tab_fivebg;
	 ImageView tab_sixbg;
	 /**
	  * Opened on the "userInfo" file in onCreateView; editor is taken from it there.
	  */
	 private SharedPreferences shared;
	    private SharedPreferences.Editor editor;
	 /** LoginActivity 在从本页（from "TabsFragment"）登录成功时置 true；找回密码后登录时置 loginToMine **/
	 public static boolean loginStatus = false;
	 public static boolean loginToMine = false;
	 /**
	  * One page object per tab, created with this fragment. Their simple class names differ, so
	  * each page gets its own tag in showFragment.
	  */
	 HomeFragment homeFragment = new HomeFragment();
	 FindFragment findFragment = new FindFragment();
	 NewsFragment newsFragment = new NewsFragment();
	 MineFragment mineFragment = new MineFragment();
	 /**
	  * Page last passed to showFragment, or null before the first switch. The next switch hides
	  * it.
	  */
	 Fragment current;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			View mainView = inflater.inflate(R.layout.toolbar, container, false);
			
			 // The preferences and editor are set up before init, so they are ready during the
			 // first OnTabSelected call.
			 shared = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE ); 
			 editor = shared.edit();
			init(mainView);
			return mainView;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			// The instance is kept across configuration changes, so the views are rebuilt but the
			// fields persist.
			setRetainInstance(true);
		}
		
	@SuppressLint("WrongViewCast")
	void init(View mainView)
	{
		tab_one = (ImageButton)mainView.findViewById(R.id.toolbar_tabone);
		tab_onebg = (ImageView)mainView.findViewById(R.id.toolbar_tabonebg);
		tab_one.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				OnTabSelected("tab_one");
			 
			}
		});


		tab_three = (ImageButton)mainView.findViewById(R.id.toolbar_tabthree);
		tab_threebg = (ImageView)mainView.findViewById(R.id.toolbar_tabthreebg);
		tab_three.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
                    OnTabSelected("tab_three");
			 
				}
			});
		
		tab_four = (ImageButton)mainView.findViewById(R.id.toolbar_tabfour);
		tab_fourbg = (ImageView)mainView.findViewById(R.id.toolbar_tabfourbg);
		tab_four.setOnClickListener(new View.OnClickListener()
			{
						
						@Override
						public void onClick(View v) 
						{
							  OnTabSelected("tab_four");
						 
						}
					});
		// Tabs five and six are TextViews, not ImageButtons, but they select the same way through
		// OnTabSelected.
		tab_five = (TextView) mainView.findViewById(R.id.tv_telephone);
		tab_fivebg = (ImageView) mainView.findViewById(R.id.toolbar_tabfivebg);
		tab_five.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				OnTabSelected("tab_five");
			}
		});

		tab_six = (TextView) mainView.findViewById(R.id.tv_contract_machine);
		tab_sixbg = (ImageView) mainView.findViewById(R.id.toolbar_tabsixbg);
		tab_six.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				OnTabSelected("tab_six");
			}
		});
		// Starts with the first tab highlighted so exactly one background shows.
		OnTabSelected("tab_one");
	}
		
		
	 @SuppressLint("NewApi")
	void OnTabSelected(String tabName)
	{
		// 未登录时"我的"先去登录，登录成功后 onResume 再切到"我的"
		if("tab_six".equals(tabName) && !VerifyUtil.getLoginState(getActivity()))
		{
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("from", "TabsFragment");
			startActivity(intent);
			// The slide-up animation is applied right after startActivity. Returning early leaves
			// both the visible page and the marker unchanged, so "mine" is shown only later, from
			// onResume.
			getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			return;
		}
		// 当地人：打开当地人列表页，当前页和选中背景不变
		if("tab_four".equals(tabName))
		{
			Intent intent = new Intent(getActivity(), IndigeneActivity.class);
			intent.putExtra("way", 0);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}
		// Names are compared with equals, so any string with the tab's text selects it.
		if("tab_one".equals(tabName))
		{
			tab_onebg.setVisibility(View.VISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
			showFragment(homeFragment);
		}
		else if("tab_two".equals(tabName))
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}
		else if("tab_three".equals(tabName))
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.VISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
			showFragment(findFragment);
		}
		else if("tab_four".equals(tabName))
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.VISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}else if("tab_five".equals(tabName))
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.VISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
			showFragment(newsFragment);
		}else if("tab_six".equals(tabName))
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.VISIBLE);
			showFragment(mineFragment);
		}
	}

	/** 在 MainActivity 的 fragment_container 中显示该tab的页面；其他tab的页面只隐藏，保留状态和进行中的请求 **/
	void showFragment(Fragment fragment)
	{
		// Hiding the old page and showing the new one go into a single transaction, so the change
		// happens in one step.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Both references are resolved by tag, so after recreation the instances the manager holds
		// are hidden or shown, not the fresh field objects.
		fragment = findAdded(fragment);
		if(current != null)
		{
			current = findAdded(current);
		}
		// Reselecting the open tab hides nothing. Example: on home, tapping tab_one gives fragment
		// == current, whose tag is already "HomeFragment", so only ft.show runs.
		if(current != null && current != fragment)
		{
			ft.hide(current);
		}
		// add() 时 tag 即被设置，tag 不为空说明已加入（或加入的事务尚未执行）
		if(fragment.getTag() == null)
		{
			// Example: the first switch to findFragment adds it under the tag "FindFragment".
			// Later switches take the show branch.
			ft.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
		}
		else
		{
			ft.show(fragment);
		}
		// commit is asynchronous, and it throws IllegalStateException if it is called after the
		// activity has saved its state.
		ft.commit();
		// Set on every call, including reselection, so the next switch hides this page.
		current = fragment;
	}

	/** 重建后 FragmentManager 恢复的是新的页面实例，按 tag 取已加入的实例；没有则返回原实例 **/
	private Fragment findAdded(Fragment fragment)
	{
		// Looks up the page by the same simple class name that showFragment used as the tag. If no
		// page with that tag was added, the passed instance is returned.
		Fragment added = getFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
		return added != null ? added : fragment;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// 从"我的"登录成功（loginStatus），或找回密码后已登录（loginToMine）：切到"我的"
		if(loginStatus || loginToMine)
		{
			// Both flags are cleared before switching, so a later resume does not jump to "mine"
			// again. By the time onResume runs, the login check in OnTabSelected should pass.
			loginStatus = false;
			loginToMine = false;
			OnTabSelected("tab_six");
		}
	}
	
	/**
	 * Only hands the result to the superclass; no request code is handled here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
		        
	}
