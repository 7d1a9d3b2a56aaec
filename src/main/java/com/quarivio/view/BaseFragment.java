package com.quarivio.view;

import android.support.v4.app.Fragment;

/**
 * 页签碎片基类（support Fragment：FragmentTabHost 与 getChildFragmentManager 需要）
 */
public class BaseFragment extends Fragment {
}
