/*
 * Fragment counterpart of the activity template. On the first onCreateView it takes the page model
 * and pageable class from the subclass's generic type arguments and builds the list view through
 * the controller. It then caches that view, so later calls return the same view with its loaded
 * rows, and onDestroyView detaches it from its parent.
 */
package com.quarivio.template.listview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.coolschool.api.Pageable;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.view.BaseFragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ListFragmentTemplate<M, PM extends Page, P extends Pageable<M>> extends BaseFragment implements ItemViewGenerator<M> {

	protected PageListController<M, PM, P> controller = new PageListController<M, PM, P>();

	protected View view;

	public ListFragmentTemplate() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view != null) {
			return view;
		} else {
			// Needs the concrete subclass to extend this class directly with concrete type
			// arguments, or the ParameterizedType cast fails.
			Type genType = getClass().getGenericSuperclass();
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

			Class<P> pageable = (Class<P>) params[2];

			PM page = null;
			try {
				// If instantiation throws, page stays null and goes to initView as null.
				page = ((Class<PM>) params[1]).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return (view = controller.initView(getActivity(), this, pageable, page));
		}
	}

	@Override
	public void onDestroyView() {
		// Detaching lets the cached view be returned again later without it still having a parent.
		ViewGroup vg = (ViewGroup) view.getParent();
		vg.removeView(view);
		super.onDestroyView();
	}

	public PageListController<M, PM, P> getCtrl() {
		return controller;
	}

}
