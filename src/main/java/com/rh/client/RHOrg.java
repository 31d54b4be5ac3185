/*
 * Reads departments through a service id that is not fixed but looked up at construction from
 * configuration keyed by "SYNC_DEPT_SERV" and the system's organisation type. If the lookup fails,
 * the error is printed and the id stays null.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description:机构同步，只能是取。并且取的时候Map中所有参数均为String</p>
 * 
 *
 */
public class RHOrg extends RHSync {
	
	/**
	 * <p>构造方法</p>
	 *
	 * @param client 相关接口的方法调用类
	 * @param sysId  系统id
	 */
	public RHOrg(RHClient client, String sysId) {
		// Passing null makes getServiceID skip its early return and perform the configuration
		// lookup.
		super(client, null, sysId);
		try {
			setServiceID(getServiceID("SYNC_DEPT_SERV"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as RHCommon.byid: the key goes as _PK_ and the reply's "result" map is
	 * returned.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Map<String, String> byid(String id) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(PK, id);
		return (Map<String, String>) client.invoke(serviceID,"byid", map).get("result");
	}
	
	/**
	 * <p>取得某一部门</p>
	 * 
	 * @param id 部门id
	 */
	public Map<String, String> getDept(String id) throws Exception {
		return this.byid(id);
	}
	
	/**
	 * <p>取得所有部门</p>
	 * 
	 * @return 部门的内容
	 */
	public Iterator<Map<String, String>> getAllDept() throws Exception {
		// A null filter reaches RowIterator as an empty filter, so all departments are returned
		// page by page.
		return this.finds(null);
	}
	
}
