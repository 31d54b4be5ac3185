package com.rh.client;

/**
 * <p>Description: 包含RHClient类型的接口</p>
 * 
 *
 */
public interface RHService {
	/**
	 * <p>设置RHClient</p>
	 * @param client RHClient的方法调用类
	 */
	public void setClient(RHClient client);
	
	/**
	 * <p>获取RHClient</p>
	 * @return RHClient 的方法调用
	 */
	public RHClient getClient();
	
}
