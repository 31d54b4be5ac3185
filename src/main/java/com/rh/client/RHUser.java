/*
 * Reads users through a service id found at construction from configuration keyed by
 * "SYNC_USER_SERV" and the system's organisation type. That lookup also loads the system record
 * into sys. getAllUser reads SYNC_JIANGANG and SYNC_ALL from that record to narrow the query.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: 用户同步,只能是取，并且取的时候Map中所有参数均为String</p>
 * 
 *
 */
public class RHUser extends RHSync {

	/**
	 * <p>构造方法</p>
	 *
	 * @param client 相关接口的方法调用类
	 * @param sysId  系统ID
	 */
	public RHUser(RHClient client, String sysId) {
		// A null service id forces the configuration lookup, which also fills sys; if it throws,
		// the error is printed and both may stay null.
		super(client, null, sysId);
		try {
			this.setServiceID(this.getServiceID("SYNC_USER_SERV"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Map<String, String> byid(String id) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(PK, id);
		return (Map<String, String>) client.invoke(serviceID,"byid", map).get("result");
	}
	

	/**
	 * <p>取得指定人的信息</p>
	 * 
	 * @param id 指定人的id
	 * @return Map
	 */
	public Map<String, String> getUser(String id) throws Exception {
		return this.byid(id);
	}
	

	/**
	 * <p>取得所有人员的信息</p>
	 * 
	 * @return Map
	 */
	public Iterator<Map<String, String>> getAllUser() throws Exception {
		StringBuffer whereBuffer = new StringBuffer();
		
		// 若只同步集团内人员
		int syncJianGang = Integer.parseInt(sys.get("SYNC_JIANGANG"));
		// 当前的serviceID是单位用户同步服务
		if(serviceID.equals("PT_SYNC_USER") && syncJianGang == 2){
			// Applied only when the resolved service is PT_SYNC_USER.
			whereBuffer.append(" and JIANGANG_FLAG=2 ");
		}
		
		//如果所属系统设置了同步系统用户，则只取sys的人员(SYNC_ALL)
		int syncAll = Integer.parseInt(sys.get("SYNC_ALL"));
		if(syncAll == 2){
			// Example: with both settings 2 the filter is " and JIANGANG_FLAG=2  and USER_CODE in
			// (select USER_CODE from PT_SYS_USER where SYS_ID='S1') " for sysId S1; with neither,
			// it is empty and all users come back.
			whereBuffer.append(" and USER_CODE in (select USER_CODE from PT_SYS_USER where SYS_ID='"+escapeLiteral(sysId)+"') ");
		}
		
		return this.finds(whereBuffer.toString());
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
