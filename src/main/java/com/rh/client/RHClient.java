/*
 * Sends every service call to the platform and keeps the session id between calls. login stores
 * the returned id, and invoke then adds it to every later call's parameters. logout sends a logout
 * call and clears the id. isLogin checks with the server only when an id is held. Calls go through
 * one WSClient, created once per instance, to an endpoint built from the server address and the
 * service name.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: 接口调用主类</p>
 * 
 *
 */
public class RHClient {
	private static final String SY_ORG_LOGIN = "SY_ORG_LOGIN";
	private static final String SID = "SID";
	
	/**
	 * 会话Id号
	 */
	private String sid = "";
	
	/**
	 * 服务器地址
	 */
	private String serverURL;
	
	/**
	 * 服务器地址 
	 */
	public String getServerURL() {
		return serverURL;
	}
	
	private WSClient wsClient;
	
	public RHClient(String serverURL) {
		this.serverURL = serverURL;
		wsClient = new WSClient();
	}
	
	/**
	 * <p>判断当前是否为已登录</p>
	 */
	public boolean isLogin() throws Exception {
		// An empty sid means not logged in, so no call is made; otherwise the server's "result"
		// text must contain "OK," to count as logged in.
		boolean isLogin = true;
		if (sid.length() == 0) {
			isLogin = false;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map = invoke(SY_ORG_LOGIN, "isLogin", map);
			if (map.get("result").toString().indexOf("OK,") < 0) {
				isLogin =  false;
			}
		}
		return isLogin;
	}
	
	/**
	 * <p>登录</p>
	 *
	 * @param cmpyCode    公司编码
	 * @param loginName   登录名
	 * @param password    密码
	 */
	public void login(String cmpyCode, String loginName, String password) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmpyCode", cmpyCode);
		map.put("loginName", loginName);
		map.put("password", password);
		map = invoke(SY_ORG_LOGIN, "login", map);
		// The server's "return" value becomes the session id that invoke attaches to every later
		// call.
		sid = (String) map.get("return");
		// Pauses the calling thread for two seconds after storing the id, so every login takes at
		// least that long.
		Thread.sleep(2000);
	}
	
	/**
	 * <p>登出</p>
	 */
	public void logout() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		invoke(SY_ORG_LOGIN, "wsLogout", map);
		// Cleared only after the logout call returns; if invoke throws, the old id is kept.
		sid = "";
	}
	
	/**
	 * <p>数据通信的方法</p>
	 *
	 * @param service   服务名称
	 * @param method    方法名称
	 * @param param     参数对象
	 * @return Map
	 */
	public Map<String, Object> invoke(String service, String method, Map<String, Object> param) throws Exception {
		// Only SY_ORG_LOGIN.login goes without a SID. Note that put writes into the caller's own
		// map, which keeps the SID entry afterwards.
		if (!service.equals(SY_ORG_LOGIN) || !method.equals("login")) {
			param.put(SID, sid);
		}
		// Example: a server address of "base" and service "SY_COMM_TODO" give the endpoint
		// "base/SY_COMM_TODO.ws", called with the method name and the parameter map.
		return wsClient.invoke(serverURL + "/" + service + ".ws", method, param);
	}
}
