/*
 * Reads roles from the fixed PT_SYNC_ROLE service. sysId is stored, but no configuration lookup is
 * made because the service id is given.
 */
package com.rh.client;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description:角色同步，只能是取。并且取的时候Map中所有参数均为String</p>
 * 
 *
 */
public class RHRole extends RHSync {
	
	/**
	 * <p>构造方法</p>
	 * 
	 * @param client 相关接口的方法调用类
	 * @param sysId  系统id
	 */
	public RHRole(RHClient client, String sysId) {
		super(client, "PT_SYNC_ROLE", sysId);
	}
	
	/**
	 * <p>取得指定角色的信息</p>
	 * 
	 * @param id 指定角色的id号
	 * @return 角色信息
	 */
	public Map<String, String> getRole(String id) throws Exception {
		// Returns the server's "result" map for this key.
		return this.byid(id);
	}
	
	/**
	 * <p>取得所有角色的信息</p>
	 * 
	 * @return 所有角色的信息
	 */
	public Iterator<Map<String, String>> getAllRole() throws Exception {
		return this.finds(null);
	}
	
}
