/*
 * Manages to-do items through the SY_COMM_TODO service, replacing the generic method names with
 * addToDo, endToDo and destroyToDo.
 */
package com.rh.client;

import java.util.Map;

/**
 * <p>Description: 待办服务的工具方法类</p>
 * 
 *
 */
public class RHToDo extends RHCommon {

	/**
	 * <p>构造方法</p>
	 *
	 * @param client 相关接口的方法调用类
	 */
	public RHToDo(RHClient client) {
		super(client, "SY_COMM_TODO");
	}

	/**
	 * <p>添加相关内容</p>
	 * 
	 * @param vals 要添加的内容
	 * @return Map
	 */
	@Override
	public Map<String, Object> add(Map<String, Object> vals) throws Exception {
		// The caller's map is sent unchanged to addToDo rather than save.
		return client.invoke(serviceID, "addToDo", vals);
	}

	/**
	 * <p>结束</p>
	 * 
	 * @param taskID  任务id
	 */
	public void end(String taskID) throws Exception {
		// The task id goes as _PK_, like other calls made by key.
		doActById("endToDo", taskID);
	}

	/**
	 * <p>销毁待办</p>
	 * 
	 * @param taskID 任务id
	 */
	@Override
	public void delete(String taskID) throws Exception {
		doActById("destroyToDo",taskID);
	}
}
