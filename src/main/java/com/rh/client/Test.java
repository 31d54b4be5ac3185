/*
 * Runs sample calls against a server at localhost through RHClient. Each method logs in, builds
 * one helper (RHOrg, RHUser, RHToDo or RHNews) on that client, runs queries, adds or deletes,
 * prints a field of the result and logs out. The helper is built only after login. Logout sits in
 * a finally block so it runs even when the call fails, but a failing login throws before the try
 * and so skips logout. Only deleteNews is started from main.
 */
package com.rh.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Test {
	
	public static void main(String[] args) {
		try {
			// Change the called method here to run a different sample; any exception is only
			// printed.
			new Test().deleteNews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void synOrg() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		String sysId = "";
		try {
			RHOrg org = new RHOrg(client, sysId);
			// The no-argument query yields each row as a string map, and DEPT_CODE is read from
			// every row.
			Iterator<Map<String, String>> it = org.query();
			
			while (it.hasNext()) {
				Map<String, String> orgMap = it.next();
				System.out.println(orgMap.get("DEPT_CODE"));
			}
			
			// Reuses the variable for a second query that takes two date strings; the first
			// iterator is already exhausted by the loop above.
			it = org.query("2012-01-01", "2012-03-01");
			
			while (it.hasNext()) {
				Map<String, String> orgMap = it.next();
				System.out.println(orgMap.get("DEPT_CODE"));
			}
		} finally {
			client.logout();
		}
	}
	
	public void synUser() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		String sysId = "";
		try {
			RHUser user = new RHUser(client, sysId);
			// Same pattern as the organisation query, reading USER_CODE from each row.
			Iterator<Map<String, String>> it = user.query();
			
			while (it.hasNext()) {
				Map<String, String> userMap = it.next();
				System.out.println(userMap.get("USER_CODE"));
			}
			
			it = user.query("2012-01-01", "2012-03-01");
			
			while (it.hasNext()) {
				Map<String, String> userMap = it.next();
				System.out.println(userMap.get("USER_CODE"));
			}
		} finally {
			client.logout();
		}
	}
	
	public void addToDo() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		try {
			RHToDo todo = new RHToDo(client);
			
			Map<String, Object> todoMap = new HashMap<String, Object>();
			
			// Every value is a string, including the numeric-looking emergency and catalog codes.
			todoMap.put("TODO_TITLE", "客户端待办(看看百度)12345");
			todoMap.put("TODO_URL", "http://www.baidu.com");
			todoMap.put("SEND_USER_CODE", "sample_user");
			todoMap.put("OWNER_CODE", "admin");
			todoMap.put("TODO_EMERGENCY", "10");
			todoMap.put("TODO_CATALOG", "1");
			todoMap.put("TODO_CODE", "CLIENT");
			todoMap.put("TODO_CODE_NAME", "客户端");
			
			Map res = (Map)todo.add(todoMap).get("result");
			System.out.println(res.get("TODO_ID"));
		} finally {
			client.logout();
		}
	}
	
	public void endToDo() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		try {
			RHToDo todo = new RHToDo(client);
			// end and delete each take the id of a record as a string.
			todo.end("1OZX05PXJ45G2SUP0D1wvi");
		} finally {
			client.logout();
		}
	}
	
	public void deleteToDo() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		try {
			RHToDo todo = new RHToDo(client);
			todo.delete("2Eu2z5U_p4AFyT0eQhBThl");
		} finally {
			client.logout();
		}
	}
	
	public void addNews() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		try {
			RHNews news = new RHNews(client);
			
			Map<String, Object> newsMap = new HashMap<String, Object>();
			
			newsMap.put("NEWS_SUBJECT", "百度新闻");
			newsMap.put("CHNL_ID", "3Iv6iqiwlfZVKYQKv-p0An");
			newsMap.put("NEWS_TYPE", "5");
			newsMap.put("NEWS_BODY", "http://news.baidu.com/");
			newsMap.put("NEWS_TIME", "2013-01-01 00:00:00");
			
			// As with the to-do, the new id is read from the result entry, here under NEWS_ID.
			Map res = (Map)news.add(newsMap).get("result");
			System.out.println(res.get("NEWS_ID"));
		} finally {
			client.logout();
		}
	}
	
	public void deleteNews() throws Exception {
		RHClient client = new RHClient("http://localhost");
		client.login("ruaho", "admin", "YOUR_PASSWORD");
		try {
			RHNews news = new RHNews(client);
			news.delete("1NsDznEDN1OHK4WQfhk1yR");
		} finally {
			client.logout();
		}
	}
}
