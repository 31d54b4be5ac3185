package com.rh.client;

import java.util.Map;

/**
 * <p>Description: 网络监听动作的接口,动作均需实现此接口</p>
 * 
 *
 */
public interface RHAction {
	/**
	 * <p>做RH监听动作的方法
	 * @param param 传递过来的参数
	 * @return map
	 */
	public Map<String, Object> doAct(Map<String, String> param);
}
