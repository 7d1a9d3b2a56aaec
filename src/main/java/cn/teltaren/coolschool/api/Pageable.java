/*
 * M is the item class inside each returned PageData; one call fetches the single page that its
 * Page argument describes.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.page.Page;

/**
 * An api whose items come page by page. Every sub-interface re-declares items(Page) with its
 * concrete return type and its own @Get/@Post, so the proxy sees the path and fastjson builds
 * the real item class.
 */
public interface Pageable<M> {
	ProtocolData<PageData<M>> items(Page page);
}
