/*
 * Publishes news items through the SY_COMM_NEWS service, always under the SY_COMM_CMS site.
 */
package com.rh.client;

import java.util.Map;

/**
 * <p>Description: 发送新闻的类</p>
 * 
 *
 */
public class RHNews extends RHCommon {

	/**
	 * <p>构造方法</p>
	 *
	 * @param client 相关接口的方法调用类
	 */
	public RHNews(RHClient client) {
		super(client, "SY_COMM_NEWS");
	}

	/**
	 * <p>发送新闻</p>
	 *
	 * @param vals 要发送的参数(SITE_ID总是设为SY_COMM_CMS)
	 */
	@Override
	public Map<String, Object> add(Map<String, Object> vals) throws Exception {
		// Overwrites any SITE_ID the caller set, in the caller's own map.
		vals.put("SITE_ID", "SY_COMM_CMS");
		return super.add(vals);
	}
}
