/*
 * Adds a target system to the generic service for organisation sync. The system record is read
 * once from PT_SYS by sysId and cached in sys. getServiceID uses its ORG_TYPE to pick a configured
 * service id when none is set. RHOrg and RHUser call it in their constructors, and RHUser later
 * reads other sys fields.
 */
package com.rh.client;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: 多组织机构同步</p>
 * 
 *
 */
public class RHSync extends RHCommon {

	protected String sysId;

	/**
	 * Null until getSys first runs; subclasses read it directly, so it must have been loaded
	 * first.
	 */
	protected Map<String, String> sys = null;

	/**
	 * <p>说明: 构造方法</p>
	 * 
	 * @param client 相关接口的方法调用类
	 * @param serviceID 服务id
	 * @param sysId  系统id
	 */
	public RHSync(RHClient client, String serviceID, String sysId) {
		super(client, serviceID);
		this.sysId = sysId;
	}

	/**
	 * <p>取得机构的种类</p>
	 * 
	 * @return 机构种类
	 */
	private String getOrgType() throws Exception {
		this.getSys();
		return sys.get("ORG_TYPE");
	}

	/**
	 * <p>取得相关操作</p>
	 * 
	 */
	private void getSys() throws Exception {
		if (sys == null) {
			RHCommon rhSys = new RHCommon(this.getClient(), "PT_SYS");
			sys = rhSys.byid(this.sysId);
		}
	}

	/**
	 * <p>通过配置键和机构种类获取服务标识</p>
	 */
	@SuppressWarnings("unchecked")
	public String getServiceID(String key) throws Exception {
		// A service id already set wins, so the configuration is read only when it is null or
		// empty.
		if (this.getServiceID() != null && this.getServiceID().length() > 0) {
			return this.getServiceID();
		}

		String orgType = getOrgType();
		// Example: key "SYNC_USER_SERV" with ORG_TYPE "2" looks up "SYNC_USER_SERV_2".
		key += "_" + orgType;
		RHCommon rhConf = new RHCommon(this.getClient(), "SY_COMM_CONFIG_PUBLIC");
		Iterator<Map<String, String>> it = rhConf.finds(" and CONF_KEY='" + escapeLiteral(key) + "'");

		if (it.hasNext()) {
			Map<String, String> conf = it.next();
			String id = conf.get("CONF_ID");
			// The query row supplies only CONF_ID; CONF_VALUE comes from a second byid request for
			// the full record.
			String value = rhConf.byid(id).get("CONF_VALUE");
			if (conf == null || value == null) {
				throw new RuntimeException("多组织机构同步服务没有配置！");
			} else {
				return value;
			}
		}
		// No configuration row for the key gives null, not an exception.
		return null;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
