/*
 * Applies load results on the thread whose looper the handler was created with; it is created in
 * initView. Codes 1 and 2 read the controller's shared protocolData, written by DataLoadTask, and
 * replace or append the adapter's items; code 3 stops the refresh and load-more indicators.
 */
package com.quarivio.template.listview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.teltaren.coolschool.api.Pageable;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;

import java.util.List;

public class ListMessageHandler<M, PM extends Page, P extends Pageable<M>> extends Handler {

	protected PageListController<M, PM, P> controller;

	public ListMessageHandler(PageListController<M, PM, P> ctrl) {
		controller = ctrl;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			ProtocolData<PageData<M>> pd = controller.protocolData;
			switch (msg.what) {
			case 1: // 刷新
				List<M> items = pd.getData().getItems();
				controller.adapter.setData(items);
				// The blank-page layout shows only when a refresh returns no items.
				controller.getBlankPageLayout().setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
				break;
			case 2: // 追加
				controller.adapter.addData(pd.getData().getItems());
				break;
			case 3: // 销毁加载提示
				controller.stopLoad();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception, such as missing data in protocolData, is printed and the message is
			// dropped.
			e.printStackTrace();
		}
	}
}
