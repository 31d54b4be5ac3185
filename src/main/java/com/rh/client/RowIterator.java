/*
 * Iterates query results, requesting one page of 100 rows at a time from the service's "query"
 * method and buffering it. hasNext hands out buffered rows and fetches the next page only when
 * they run out and no page shorter than 100 has been seen yet. In single-page mode one request is
 * made. The filter is normalised once so the server always gets either an empty string or text
 * that starts with "and".
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>说明: 分页获取数据</p>
 *
 */
public class RowIterator implements Iterator<Map<String,String>> {
	private RHCommon common;
	private String where;
	private String items = null;
	public RowIterator(RHCommon common, String items, String where) {
		// An empty select list becomes null, so no _SELECT_ parameter is sent.
		if (items == null ||items.length() == 0) {
			items = null;
		}
		if (where == null) {
			where = "";
		}
		this.common = common;
		this.items = items;
		
		this.where = where.trim();
		if (this.where.length() > 0) {
			// Example: "S_FLAG=1" becomes " and S_FLAG=1", while "AND x=1" is kept as it is, since
			// the check ignores case.
			if (!this.where.toLowerCase().startsWith("and ")) {
				this.where = " and " + this.where;
			}
		}
	}
	/**
	 * Page numbers sent as NOWPAGE start at 1.
	 */
	private int pageInx = 1;
	/**
	 * A page with fewer rows than this marks the end of the data.
	 */
	private int pageRows = 100;
	private boolean lastPage = false;
	private boolean onlyPageOne = false;
	
	public boolean isOnlyPageOne() {
		return onlyPageOne;
	}
	public void setOnlyPageOne(boolean onlyPageOne) {
		this.onlyPageOne = onlyPageOne;
	}

	@SuppressWarnings("unchecked")
	private void finds() throws Exception {
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("NOWPAGE", pageInx );
		param.put("_ROWNUM_", pageRows);
		if ( items != null ) {
			param.put("_SELECT_", items);
		}
		param.put("_WHERE_", where);
		// Rows are read from result._DATA_._DATA_; any other shape leaves list null.
		Map res = (Map) common.getClient().invoke(common.getServiceID(), "query", param).get("result");
		Object data =  res.get("_DATA_");
		if (data instanceof Map) {
			data = ((Map)data).get("_DATA_");
			if (data instanceof List) {
				list = (List<Map<String,String>>)data;
				// A full page of exactly 100 rows does not end paging, so one more request is
				// made, and it returns no rows.
				if (list.size() < pageRows) {
					lastPage = true;
				}
			}else {
				list	= null;
			}
		} else {
			list	= null;
		}
		// In single-page mode the first request is also the last.
		if (!this.isOnlyPageOne()) {
			pageInx++;
		} else {
			lastPage = true;
		}
	}
	
	/**
	 * Index of the row last returned; -1 means none of the current page has been returned yet.
	 */
	private int inx = -1;
	private List<Map<String,String>> list = null;

	public boolean hasNext() {
		if (list != null) {
			// Buffered rows are handed out before any new request is made.
			if (inx + 1 < list.size()) {
				return true;
			}
		}
		if (lastPage) {
			return false;
		}
		// Resets the index so next starts at the new page's first row.
		inx = -1;
		try {
			finds();
			return (list != null) && (list.size() > 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does not fetch pages itself; it relies on hasNext having loaded the page first.
	 */
	public Map<String,String> next() {
		inx ++;
		if (list != null) {
			return list.get(inx);
		}
		return null;
	}

	/**
	 * Removal is not supported; the call does nothing.
	 */
	public void remove() {
		;
	}
}
