/*
 * Activity base that reads its own generic type arguments to set up a paged list: the second is
 * instantiated as the page model and the third is used as the pageable API class, and both go to
 * the controller, whose built view becomes the content view.
 */
package com.quarivio.template.listview;

import android.os.Bundle;

import cn.teltaren.coolschool.api.Pageable;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.view.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ListActivityTemplate<M, PM extends Page, P extends Pageable<M>> extends BaseActivity implements ItemViewGenerator<M> {

	protected PageListController<M, PM, P> controller = new PageListController<M, PM, P>();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Works only when the concrete subclass directly extends this class with concrete type
		// arguments; otherwise the cast to ParameterizedType fails.
		Type genType = getClass().getGenericSuperclass();
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

		Class<P> pageable = (Class<P>) params[2];

		PM page = null;
		try {
			// If instantiation throws, page stays null and is passed on as null.
			page = ((Class<PM>) params[1]).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(controller.initView(this, this, pageable, page));
	}
}
