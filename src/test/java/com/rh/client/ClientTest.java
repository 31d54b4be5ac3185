package com.rh.client;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platform.PlatformStub;

/**
 * The client's calls against the platform stand-in (stubs/).
 */
public class ClientTest {
	private static PlatformStub stub;
	private static RHClient client;

	@BeforeClass
	public static void start() throws Exception {
		stub = new PlatformStub(0);
		client = new RHClient(stub.getBaseURL());
		client.login("ruaho", "admin", "YOUR_PASSWORD");
	}

	@AfterClass
	public static void stop() throws Exception {
		stub.stop();
	}

	private static List<Map<String, String>> list(Iterator<Map<String, String>> it) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (it.hasNext()) {
			rows.add(it.next());
		}
		return rows;
	}

	private static Set<String> column(Iterator<Map<String, String>> it, String col) {
		Set<String> values = new HashSet<String>();
		for (Map<String, String> row : list(it)) {
			values.add(row.get(col));
		}
		return values;
	}

	private static Set<String> set(String... values) {
		return new HashSet<String>(java.util.Arrays.asList(values));
	}

	@Test
	public void session() throws Exception {
		RHClient other = new RHClient(stub.getBaseURL());
		assertFalse(other.isLogin());
		other.login("ruaho", "sample_user", "sample123");
		assertTrue(other.isLogin());
		other.logout();
		assertFalse(other.isLogin());
		try {
			other.login("ruaho", "sample_user", "wrong");
			fail();
		} catch (Exception e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}

	@Test
	public void news() throws Exception {
		RHNews news = new RHNews(client);
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("NEWS_SUBJECT", "测试新闻");
		vals.put("SITE_ID", "OTHER");
		String id = ((Map<?, ?>) news.add(vals).get("result")).get("NEWS_ID").toString();
		Map<String, String> row = news.byid(id);
		assertEquals("测试新闻", row.get("NEWS_SUBJECT"));
		assertEquals("SY_COMM_CMS", row.get("SITE_ID"));

		vals = new HashMap<String, Object>();
		vals.put("NEWS_BODY", "正文");
		news.modify(id, vals);
		assertEquals("正文", news.byid(id).get("NEWS_BODY"));

		assertEquals(set(id), column(news.query("NEWS_SUBJECT='测试新闻'"), "NEWS_ID"));
		// the seeded news was modified in 2012-02, the new one today
		assertEquals(set("1NsDznEDN1OHK4WQfhk1yR"), column(news.query("2012-01-01", "2012-03-01"), "NEWS_ID"));
		assertTrue(column(news.query("2013-01-01", ""), "NEWS_ID").contains(id));

		news.setQueryItems("NEWS_ID, NEWS_SUBJECT");
		Map<String, String> only = list(news.query("and NEWS_ID='" + id + "'")).get(0);
		assertEquals(set("NEWS_ID", "NEWS_SUBJECT"), only.keySet());
		news.setQueryItems(null);

		news.delete(id);
		assertFalse(column(news.query(), "NEWS_ID").contains(id));
	}

	@Test
	public void paging() throws Exception {
		RHCommon roles = new RHCommon(client, "PT_SYNC_ROLE");
		Set<String> added = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			Map<String, Object> vals = new HashMap<String, Object>();
			vals.put("ROLE_NAME", "角色" + i);
			added.add(((Map<?, ?>) roles.add(vals).get("result")).get("ROLE_CODE").toString());
		}
		List<Map<String, String>> rows = list(roles.query());
		Set<String> codes = column(rows.iterator(), "ROLE_CODE");
		assertEquals(rows.size(), codes.size());
		assertTrue(codes.containsAll(added));
	}

	@Test
	public void toDo() throws Exception {
		RHToDo todo = new RHToDo(client);
		Map<String, Object> vals = new HashMap<String, Object>();
		vals.put("TODO_TITLE", "客户端待办");
		vals.put("OWNER_CODE", "admin");
		String id = (String) ((Map<?, ?>) todo.add(vals).get("result")).get("TODO_ID");
		assertEquals("1", todo.byid(id).get("TODO_FLAG"));
		todo.end(id);
		assertEquals("2", todo.byid(id).get("TODO_FLAG"));
		todo.delete(id);
		try {
			todo.byid(id);
			fail();
		} catch (Exception e) {
			assertEquals("no record " + id + " in SY_COMM_TODO", e.getMessage());
		}
	}

	@Test
	public void syncOrg() throws Exception {
		RHOrg org = new RHOrg(client, "");
		assertEquals("PT_SYNC_DEPT", org.getServiceID());
		assertEquals("研发部", org.getDept("D02").get("DEPT_NAME"));
		assertEquals(set("D01", "D02", "D03", "D04"), column(org.getAllDept(), "DEPT_CODE"));
		assertEquals(set("D01", "D02", "D03"), column(org.query(), "DEPT_CODE"));
	}

	@Test
	public void syncUser() throws Exception {
		RHUser user = new RHUser(client, "");
		assertEquals("PT_SYNC_USER", user.getServiceID());
		assertEquals("zhang123", user.getPassword(user.getUser("U01")));
		assertEquals(set("U01", "U02", "U03"), column(user.getAllUser(), "USER_CODE"));
		// group staff only, and the system's own users only
		assertEquals(set("U01", "U03"), column(new RHUser(client, "JG").getAllUser(), "USER_CODE"));
		assertEquals(set("U02"), column(new RHUser(client, "SA").getAllUser(), "USER_CODE"));
	}

	@Test
	public void syncRole() throws Exception {
		RHRole role = new RHRole(client, "");
		assertEquals("管理员", role.getRole("R01").get("ROLE_NAME"));
		assertTrue(column(role.getAllRole(), "ROLE_CODE").containsAll(set("R01", "R02")));
	}

	@Test
	public void syncRoleUser() throws Exception {
		RHRoleUser roleUser = new RHRoleUser(client);
		assertEquals("U01", roleUser.getRoleUser("RU01").get("USER_CODE"));
		assertEquals(set("RU01", "RU02"), column(roleUser.getAllRoleUser(), "RU_ID"));
	}

	@Test(timeout = 20000)
	public void syncData() throws Exception {
		RHSyncData sync = new RHSyncData(client, "");
		Map<String, Map<String, String>> logs = new HashMap<String, Map<String, String>>();
		for (Map<String, String> log : list(sync.getData())) {
			logs.put(log.get("LOG_ID"), log);
		}
		assertEquals(set("L01", "L02", "L03", "L04"), logs.keySet());

		Map<String, String> user = logs.get("L01");
		assertTrue(sync.isUser(user) && sync.isAdd(user) && !sync.isDept(user) && !sync.isModify(user));
		assertEquals("张三", sync.getUser(user).get("USER_NAME"));
		Map<String, String> dept = logs.get("L02");
		assertTrue(sync.isDept(dept) && sync.isModify(dept) && !sync.isRole(dept));
		assertEquals("研发部", sync.getDept(dept).get("DEPT_NAME"));
		Map<String, String> role = logs.get("L03");
		assertTrue(sync.isRole(role) && sync.isDelete(role) && !sync.isUser(role));
		assertEquals("R01", sync.getId(role));
		assertEquals("管理员", sync.getRole(role).get("ROLE_NAME"));
		assertTrue(sync.isDestory(logs.get("L04")));

		sync.isSuccess(user, "ok");
		sync.isFail(dept, "部门不存在");
		assertEquals(set("L03", "L04"), column(sync.getData(), "LOG_ID"));
		assertEquals(set("L03", "L04"), column(sync.getDataPageByPage(), "LOG_ID"));
		assertEquals("3", new RHCommon(client, "PT_DATA_MODIFY_LOG").byid("L02").get("SYNC_FLAG"));

		// getData takes page one once: a full page of unreported changes ends there
		for (int i = 0; i < 98; i++) {
			Map<String, Object> vals = new HashMap<String, Object>();
			vals.put("SYS_CODE", "");
			vals.put("SYNC_FLAG", "2");
			new RHCommon(client, "PT_DATA_MODIFY_LOG").add(vals);
		}
		assertEquals(100, list(sync.getData()).size());
	}
}
