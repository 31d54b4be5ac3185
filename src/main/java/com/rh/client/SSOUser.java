/*
 * Read-only view of the signed-in user's details from single sign-on; each getter returns one
 * field of the info map, or null when that field is missing.
 */
package com.rh.client;

import java.util.Map;

/**
 * <p>说明: 单点登录的用户信息</p>
 *
 */
public class SSOUser {
	private Map<String, String> info;
	
	/**
	 * Protected, so only classes in this package or subclasses create it, as RHSSO does.
	 */
	protected SSOUser(Map<String, String> info) {
		this.info = info;
	}
	
	public String getID() {
	  return info.get("USER_CODE");
	}
	
	public String getWorkNum() {
	  return info.get("USER_WORK_NUM");
	}
	
	public String getIDCard() {
	  return info.get("USER_IDCARD");
	}
	
	public String getEMail() {
	  return info.get("USER_EMAIL");
	}
	
	public String getName() {
	  return info.get("USER_NAME");
	}
	
	public String getLoginName() {
		return info.get("USER_LOGIN_NAME");
	}
	
	public String getCmpyCode() {
		return info.get("CMPY_CODE");
	}
	
	public String getDeptCode() {
		return info.get("DEPT_CODE");
	}
}
