/*
 * Base class for list requests: pageIndex is sent as "page" through @Param, and action, having no
 * annotation, stays on the client.
 */
package cn.teltaren.coolschool.model.page;

import com.quarivio.http.api.annotation.Param;

/**
 * Paging state of a list. Only @Param fields are sent: the page index as "page" (1 is the first
 * page). action is client-side: 1 refresh, 2 load more. Subclasses add their filters as @Param
 * fields and keep a public no-argument constructor (the list templates create them reflectively).
 */
public class Page {
	@Param("page")
	private int pageIndex = 1;
	private int action;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
