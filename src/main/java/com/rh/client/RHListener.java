/*
 * Registers or removes handlers for named actions in the static action map that RHServlet holds,
 * so registrations are shared by every listener instance.
 */
package com.rh.client;

/**
 * <p>Description: 网络监听</p>
 * 
 *
 */
public class RHListener {
	/**
	 * 服务器
	 */
	private RHClient client;
	
	/**
	 * 监听的服务器地址
	 */
	private String clientServerURL;

	public RHListener(RHClient client, String clientServerURL) {
		this.client = client;
		this.clientServerURL = clientServerURL;
	}

	/**
	 *@param act    监听某一事件的发生
	 *@param action 对窗体监听的动作类
	 */
	public void setAction(String act, RHAction action) {
		// A null action removes any handler for that name instead of storing null.
		if (action == null) {
			RHServlet.getActMap().remove(act);
		} else {
			RHServlet.getActMap().put(act, action);
		}
	}
}
