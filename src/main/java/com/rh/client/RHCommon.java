/*
 * Gives generic create, update, delete, read-by-key and query operations for one platform service,
 * all sent through the shared RHClient with the service id. Records are keyed by the "_PK_"
 * parameter. Queries return a RowIterator that fetches rows page by page using this object's
 * client, service id and the optional select list in items. Subclasses fix the service id or swap
 * the method names that the server is called with.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: 映射操作接口的接口</p>
 * 
 *
 */
public class RHCommon extends AbstractRHService {
	/**
	 * Optional select list passed to every RowIterator; null or empty means no "_SELECT_"
	 * parameter is sent.
	 */
	protected String items = null;

	/**
	 * Parameter name under which the record key is sent; RHSSO also uses it for the configuration
	 * name.
	 */
	protected static final String PK = "_PK_";

	public RHCommon(RHClient client, String serviceID) {
		super(client, serviceID);
	}

	/**
	 * <p>添加</p>
	 * @param vals 添加的内容
	 * @return Map
	 */
	public Map<String, Object> add(Map<String, Object> vals) throws Exception {
		// Sends the caller's map as given to the "save" method; with no _PK_ entry it is treated
		// as a new record here.
		return client.invoke(serviceID, "save", vals);
	}

	/**
	 * <p>修改</p>
	 *
	 * @param id   id号
	 * @param vals 需要修改的内容
	 */
	public void modify(String id, Map<String, Object> vals) throws Exception {
		// Writes the key into the caller's map, so the same "save" call acts as an update; the map
		// keeps the _PK_ entry afterwards.
		vals.put(PK, id);
		client.invoke(serviceID, "save", vals);
	}

	/**
	 * <p>删除</p>
	 *
	 * @param id id号
	 */
	public void delete(String id) throws Exception {
		this.doActById("delete", id);
	}

	/**
	 * <p>执行相关操作的方法</p>
	 *
	 * @param act      act操作
	 * @param pkCode   主键号
	 */
	protected Map<String, Object> doActById(String act, String pkCode) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(PK, pkCode);
		// Shared by delete and by subclasses (end and destroy of to-dos), which differ only in the
		// method name.
		return client.invoke(serviceID, act, map);
	}

	/**
	 * <p>根据id获取相关内容的方法</p>
	 *
	 * @param id id号
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> byid(String id) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(PK, id);
		// Only the "result" entry of the reply is returned; it is cast unchecked to a map of
		// strings.
		return (Map<String, String>) client.invoke(serviceID, "byid", map).get("result");
	}

	/**
	 * <p>查询</p>
	 *
	 * @return 获取的数据
	 */
	public Iterator<Map<String, String>> query() throws Exception {
		// RowIterator adds the leading " and " as needed, so this becomes the filter "and
		// S_FLAG=1".
		return new RowIterator(this, items, " and S_FLAG=1");
	}

	/**
	 * <p>查询</p>
	 *
	 * @param where where条件
	 * @return 数据
	 */
	public Iterator<Map<String, String>> query(String where) throws Exception {
		return new RowIterator(this, items, where);
	}

	public Iterator<Map<String, String>> finds(String where) throws Exception {
		return new RowIterator(this, items, where);
	}
	
	/**
	 * 根据最后修改时间查询
	 * @param beginTime	开始时间
	 * @param endTime	结束时间
	 * @return iterator
	 * @throws Exception
	 */
	public Iterator<Map<String, String>> query(String beginTime, String endTime) throws Exception {
		StringBuffer sb = new StringBuffer();
		if (beginTime != null && beginTime.length() > 0) {
			// Example: bounds T1 and T2 give " and s_mtime >= 'T1' and s_mtime <= 'T2'"; a null or
			// empty bound adds no condition.
			sb.append(" and s_mtime >= '").append(escapeLiteral(beginTime)).append("'");
		}
		if (endTime != null && endTime.length() > 0) {
			sb.append(" and s_mtime <= '").append(escapeLiteral(endTime)).append("'");
		}
		// With both bounds empty the filter is empty, so every row is returned.
		return this.query(sb.toString());
	}
	
	public void setQueryItems(String items) {
		this.items = items;
	}
	
	private static String escapeLiteral(String value) {
		// Doubles each single quote before the value is put between quotes, so O'Neil becomes
		// O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getPassword(Map userMap) {
		String password = (String) userMap.get("USER_PASSWORD");
		// The stored USER_PASSWORD value is passed to DES.desDecrypt and its result returned.
		return DES.desDecrypt(password);
	}
}
