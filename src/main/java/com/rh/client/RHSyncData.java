/*
 * Reads pending change records (SYNC_FLAG 2) for one system from the change log and decodes them.
 * OBJ_TYPE says whether a record is a user, department or role, OPT_TYPE whether it was added,
 * modified, deleted or destroyed, and DATA_IDS holds the changed record's key. The changed object
 * is then read through RHUser, RHOrg or RHRole wrappers, which init builds once for the current
 * sysId. After handling a record, the caller reports the result with isSuccess or isFail, which
 * call syncSuccess or syncFail on the log service with the record's LOG_ID.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: 外部系统同步获取<单独的一张PT_DATA_MODIFY_LOG表>同步时的需要操作数据</p>
 * (部门，用户，角色)
 * 
 *
 */
public class RHSyncData extends RHCommon {
	/**
	 * A separate field from the inherited client; both constructors set it to the same object.
	 */
	private RHClient client = null;
	private String sysId = null;
	/**
	 * Built by init; getUser, getDept and getRole need init to have run first.
	 */
	private RHOrg rhOrg = null;
	private RHUser rhUser = null;
	private RHRole rhRole = null;

	@Override
	public Iterator<Map<String, String>> finds(String where) throws Exception {
		// Limited to a single request, so getData returns at most the first page of 100 rows.
		RowIterator it = new RowIterator(this, this.items, where);
		it.setOnlyPageOne(true);
		return it;
	}

	/**
	 * <p>构造方法,不配置所属系统</p>
	 * 
	 * @param client 相关接口的方法调用类
	 */
	@Deprecated
	public RHSyncData(RHClient client) {
		// This constructor does not call init, so getData(sysId) must be called before the
		// getUser, getDept or getRole lookups.
		super(client, "PT_DATA_MODIFY_LOG");

		this.client = client;
	}


	/**
	 * <p>获取配置所属系统的同步数据</p>
	 */
	@Deprecated
	public Iterator<Map<String, String>> getData(String sysId) throws Exception {
		this.sysId = sysId;
		// The wrappers are created only when null, so after the first call they keep the sysId
		// they were built with even if a different one is passed here.
		this.init();
		return this.finds(" and SYNC_FLAG = 2 and SYS_CODE = '" + escapeLiteral(sysId) + "'");
	}

	/**
	 * <p>构造方法</p>
	 * 
	 * @param client  相关接口的方法调用类
	 * @param sysCode 相关系统代号
	 */
	public RHSyncData(RHClient client, String sysCode) {
		super(client, "PT_DATA_MODIFY_LOG");

		this.client = client;
		this.sysId = sysCode;
		// Builds the three wrappers at once; RHOrg and RHUser do their configuration lookups
		// against the server here.
		this.init();
	}

	/**
	 * 获取同步数据,一次全部的取出来，不做分页处理
	 * @return
	 * @throws Exception
	 */
	public Iterator<Map<String, String>> getData() throws Exception {
		this.init();
		// Example: sysId "S1" gives the filter " and SYNC_FLAG = 2 and SYS_CODE = 'S1'"; init has
		// no effect when the wrappers already exist.
		return this.finds(" and SYNC_FLAG = 2 and SYS_CODE = '" + escapeLiteral(sysId) + "'");
	}
	
	public Iterator<Map<String, String>> getDataPageByPage() throws Exception {
		this.init();
		// Uses RHCommon.finds, skipping the single-page override, so rows are fetched 100 at a
		// time until a short page arrives.
		return super.finds(" and SYNC_FLAG = 2 and SYS_CODE = '" + escapeLiteral(sysId) + "'");
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * <p>初始化包装</p>
	 * 
	 */
	private void init() {
		// Each wrapper is built only once, so a change to sysId after this has no effect on them.
		if (this.rhOrg == null) {
			this.rhOrg = new RHOrg(this.client, sysId);
		}

		if (this.rhUser == null) {
			this.rhUser = new RHUser(this.client, sysId);
		}

		if (this.rhRole == null) {
			this.rhRole = new RHRole(this.client, sysId);
		}
	}

	/**
	 * <p>检察成功内容</p>
	 * 
	 * @param logId 日志id号
	 * @param description 描述
	 */
	@Deprecated
	public void syncSuccess(String logId, String description) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logId", logId);
		map.put("description", description);

		// Calls the log service by name directly rather than through serviceID, sending logId and
		// description.
		this.client.invoke("PT_DATA_MODIFY_LOG", "syncSuccess", map);
	}

	/**
	 * <p>检察失败的内容</p>
	 * 
	 * @param logId 日志id
	 * @param description 描述
	 */
	@Deprecated
	public void syncFail(String logId, String description) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logId", logId);
		map.put("description", description);

		// Same request shape as syncSuccess; only the method name differs.
		this.client.invoke("PT_DATA_MODIFY_LOG", "syncFail", map);
	}

	/**
	 * <p>返回成功调用</p>
	 * 
	 * @param logData       用String来表示的Map
	 * @param description   描述
	 */
	public void isSuccess(Map<String, String> logData, String description) throws Exception {

		// Takes LOG_ID from a row returned by getData.
		this.syncSuccess(logData.get("LOG_ID"), description);
	}

	/**
	 * <p>返回失败调用</p>
	 * 
	 * @param logData       用String来表示的Map
	 * @param description   描述
	 */
	public void isFail(Map<String, String> logData, String description) throws Exception {
		this.syncFail(logData.get("LOG_ID"), description);
	}

	/**********************
	 * 判断相关的对象
	 *********************/

	/**
	 * <p>获取标识是否是用户</p>
	 * 
	 * @param logData  用String来表示的Map
	 */
	public boolean isUser(Map<String, String> logData) {
		// OBJ_TYPE 1 means a user; a missing or non-numeric value throws NumberFormatException, as
		// in all the checks below.
		return Integer.parseInt(logData.get("OBJ_TYPE")) == 1 ;
	}
	
	/**
	 * <p>同步数据是用户</p>
	 * 
	 * @param logData 用String来表示的Map
	 */
	public Map<String, String> getUser(Map<String, String> logData) throws Exception {
		// The DATA_IDS value is used as the user key.
		return this.rhUser.getUser(this.getId(logData));
	}

	/**
	 * <p>获取标识是否是部门</p>
	 * 
	 * @param logData 用String来表示的Map
	 */
	public boolean isDept(Map<String, String> logData) {
		// OBJ_TYPE 2 means a department.
		return Integer.parseInt(logData.get("OBJ_TYPE")) == 2;
	}

	/**
	 * <p>同步数据是部门</p>
	 * 
	 * @param logData 用String来表示的Map
	 */
	public Map<String, String> getDept(Map<String, String> logData) throws Exception {
		return this.rhOrg.getDept(this.getId(logData));
	}

	/**
	 * <p>获取标识是否是角色</p>
	 * 
	 * @param logData 用String来表示的Map
	 */
	public boolean isRole(Map<String, String> logData) {
		// OBJ_TYPE 3 means a role.
		return Integer.parseInt(logData.get("OBJ_TYPE")) == 3;
	}

	/**
	 * <p>同步数据是角色</p>
	 * 
	 * @param logData 用String来表示的Map
	 */
	public Map<String, String> getRole(Map<String, String> logData) throws Exception {
		return this.rhRole.getRole(this.getId(logData));
	}
	
	/**
	 * 获取数据的主键
	 * @param logData
	 * @return
	 */
	public String getId(Map<String, String> logData) {
		return logData.get("DATA_IDS");
	}

	/***********************************************************************
	 * 判断具体的操作
	 **********************************************************************/

	/**
	 * <p>添加</p> 
	 * 
	 * @param logData 用String来表示的Map
	 */
	public boolean isAdd(Map<String, String> logData) {
		// OPT_TYPE codes are 1 add, 2 modify, 3 delete, 4 destroy; the value is parsed on every
		// call.
		return Integer.parseInt(logData.get("OPT_TYPE")) == 1;
	}

	/**
	 * <p>修改</p>
	 *
	 * @param logData 用String来表示的Map
	 */
	public boolean isModify(Map<String, String> logData) {
		return Integer.parseInt(logData.get("OPT_TYPE")) == 2;
	}

	/**
	 * <p>删除</p>
	 *
	 * @param logData 用String来表示的Map
	 */
	public boolean isDelete(Map<String, String> logData) {
		return Integer.parseInt(logData.get("OPT_TYPE")) == 3;
	}

	/**
	 * <p>销毁</p>
	 *
	 * @param logData 用String来表示的Map
	 */
	public boolean isDestory(Map<String, String> logData) {
		return Integer.parseInt(logData.get("OPT_TYPE")) == 4;
	}
}
