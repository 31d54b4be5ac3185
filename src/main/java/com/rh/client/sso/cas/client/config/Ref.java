/*
 * Holds the target name of a ref element until ConfigLoader's merge pass replaces it with the
 * referenced value.
 */
package com.rh.client.sso.cas.client.config;

//对象配置参数的引用
class Ref {
	private Object exp;
	
	public Ref(Object exp) {
		this.exp = exp;
	}
	
	public Object exp() {
		return exp;
	}
}
