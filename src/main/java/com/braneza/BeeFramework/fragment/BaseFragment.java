package com.braneza.BeeFramework.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab fragments (support fragments, so they also go into a FragmentStatePagerAdapter).
 */
public class BaseFragment extends Fragment {
}
