package cn.teltaren.coolschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.view.BaseFragment;

/**
 * A fragment that creates no view of its own.
 */
public class BlankFragment extends BaseFragment {

    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * Returning null from onCreateView leaves the container empty, and getView() stays null for
     * this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createEmptyView();
    }

    /**
     * Always returns null; there is no other branch.
     */
    private View createEmptyView(){
        return  null;
    }
}
