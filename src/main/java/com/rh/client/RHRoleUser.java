/*
 * Reads role-user records from the fixed SY_ORG_ROLE_USER service through the inherited byid and
 * paged finds.
 */
package com.rh.client;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: 角色用户同步，只能是取。并且取的时候Map中所有参数均为String</p>
 * 
 *
 */
public class RHRoleUser extends RHCommon {
	
	/**
	 * <p>构造方法</p>
	 * 
	 * @param client 相关接口的方法调用类
	 */
	public RHRoleUser(RHClient client) {
		super(client, "SY_ORG_ROLE_USER");
	}
	
	/**
	 * <p>取得指定id的记录</p>
	 * 
	 * @param id 相关id
	 * @return 指定记录
	 */
	public Map<String, String> getRoleUser(String id) throws Exception {
		return this.byid(id);
	}
	
	/**
	 * <p>取得所有记录</p>
	 * 
	 * @return 所有记录
	 */
	public Iterator<Map<String, String>> getAllRoleUser() throws Exception {
		// A null filter is normalised to empty, so every record is fetched, 100 per request.
		return this.finds(null);
	}
	
}
