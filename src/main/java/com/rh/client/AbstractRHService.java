/*
 * Holds the RHClient and service id that each service wrapper hands to RHClient.invoke. Subclasses
 * read both fields directly, and the setters let a subclass fill in its service id after
 * construction.
 */
package com.rh.client;

/**
 * <p>Description: 实现接口RHService的抽象类</p>
 * 
 *
 */
public class AbstractRHService implements RHService {
	
	/**
	 * RH接口调用类
	 */
	protected RHClient client;
	
	/**
	 * 服务id
	 */
	protected String serviceID;
	
  /**
	 * <p>Title: 构造方法</p>
	 */
  public AbstractRHService(RHClient client, String serviceID) {
  	this.setClient(client);
  	this.serviceID = serviceID;
  }
  
  public void setClient(RHClient client) {
  	this.client = client;
  }
  
	/**
	 * <p>取得连接，即RHClient对象</p>
	 */
  public RHClient getClient() {
  	return client;
  }
  
  public void setServiceID(String id) {
  	this.serviceID = id;
  }
  
  public String getServiceID() {
  	return serviceID;
  }
}
