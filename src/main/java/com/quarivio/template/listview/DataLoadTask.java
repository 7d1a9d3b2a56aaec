/*
 * Runs one page fetch for a PageListController. It moves the page index according to the page's
 * action, calls items on the proxy for the controller's pageable class, and on a valid result
 * stores it in the controller's shared protocolData and posts the action code to the handler. A
 * message with code 3 always follows so the handler can stop the loading indicators.
 */
package com.quarivio.template.listview;

import android.os.Message;

import cn.teltaren.coolschool.api.Pageable;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;

import com.quarivio.http.proxy.ApiProxy;

public class DataLoadTask<M, PM extends Page, P extends Pageable<M>> implements Runnable {

	public PageListController<M, PM, P> controller;

	public DataLoadTask(PageListController<M, PM, P> ctrl) {
		controller = ctrl;
	}

	@Override
	public void run() {
		PM page = controller.page;
		// Saved so the index can be rolled back on an invalid result or exception, e.g. a failed
		// load-more from page 3 restores 3 rather than leaving 4.
		int pageIndexTemp = page.getPageIndex();
		try {
			switch (page.getAction()) {
			case 1: // 刷新
				page.setPageIndex(1);
				break;
			case 2: // 翻页
				page.setPageIndex(pageIndexTemp + 1);
				break;
			default:
				break;
			}

			ProtocolData<PageData<M>> result = ApiProxy.getProxy(controller.pageableClass).items(page);
			if (ProtocolData.validate(result)) {
				controller.protocolData.set(result);
				Message msg = new Message();
				msg.what = page.getAction();
				controller.handler.sendMessage(msg);
			} else {
				page.setPageIndex(pageIndexTemp);
			}
		} catch (Exception e) {
			page.setPageIndex(pageIndexTemp);
			e.printStackTrace();
		} finally {
			// Sent from finally, so it follows success, an invalid result and an exception alike.
			Message msg = new Message();
			msg.what = 3;
			controller.handler.sendMessage(msg); // 销毁下拉提示
		}
	}

}
