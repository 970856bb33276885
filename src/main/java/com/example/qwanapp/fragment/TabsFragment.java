package com.example.qwanapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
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

/**
 * Toolbar fragment with five tabs; each tab has a matching background view that marks it as
 * selected.
 */
@SuppressLint("NewApi")
public class TabsFragment extends Fragment
{
	
	 ImageButton tab_one;
	 ImageButton tab_three;
	 ImageButton tab_four;
	 TextView tab_five;
	 TextView tab_six;

	 ImageView tab_onebg;
	 ImageView tab_threebg;
	 ImageView tab_fourbg;
	 ImageView tab_fivebg;
	 ImageView tab_sixbg;
	 private SharedPreferences shared;
	    private SharedPreferences.Editor editor;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View mainView = inflater.inflate(R.layout.toolbar, container, false);
			
			init(mainView);
			 // The preferences and editor are set up after init, so they are not ready during the
			 // first OnTabSelected call.
			 shared = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE ); 
			 editor = shared.edit();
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
		
		// Compares by reference with ==, so only interned literals such as the constants in this
		// class match. A name built at runtime with equal text matches no branch and changes
		// nothing.
		if(tabName == "tab_one")
		{
			tab_onebg.setVisibility(View.VISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}
		else if(tabName == "tab_two")
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}
		else if(tabName == "tab_three")
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.VISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}
		else if(tabName == "tab_four")
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.VISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}else if(tabName == "tab_five")
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.VISIBLE);
			tab_sixbg.setVisibility(View.INVISIBLE);
		}else if(tabName == "tab_six")
		{
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_fivebg.setVisibility(View.INVISIBLE);
			tab_sixbg.setVisibility(View.VISIBLE);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
		        
	}
