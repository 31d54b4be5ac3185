/*
 * Implements RHAction with a doAct that ignores its parameters and returns null.
 */
package com.rh.client;

import java.util.Map;

public class ToDoAction implements RHAction {

	@Override
	public Map<String, Object> doAct(Map<String, String> param) {
		return null;
	}

}
