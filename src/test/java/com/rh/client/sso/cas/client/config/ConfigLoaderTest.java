package com.rh.client.sso.cas.client.config;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConfigLoaderTest {

	public static class Account {
		int port;
		String host;

		public void setPort(int port) {
			this.port = port;
		}

		public void setHost(String host) {
			this.host = host;
		}
	}

	@Test
	public void loadConfigFile() throws Exception {
		ConfigLoader.loadConfigFile("classpath:/filter-config.xml", null);
		assertEquals("noAuthUrl", ConfigLoader.getString("filterUrlsResultInSession"));
		assertEquals(30, ConfigLoader.get("timeout"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2013-01-01 13:05"), ConfigLoader.get("since"));
		assertEquals("单点登录", ((Map<?, ?>) ConfigLoader.get("labels")).get("title"));
		assertEquals("单点登录", ConfigLoader.get("labels.title"));

		Account account = (Account) ConfigLoader.get("account");
		assertEquals(8080, account.port);
		assertEquals("localhost", account.host);
		assertSame(account, ConfigLoader.get("accountRef"));

		List<?> domains = (List<?>) ConfigLoader.get("ruahoNoAuthUrlList");
		List<?> urls = (List<?>) ((Map<?, ?>) domains.get(0)).get("url");
		assertEquals("/public/*.html", urls.get(0));
		assertEquals(4, urls.size());
		assertTrue(ConfigLoader.keySet().contains("ruahoNoAuthUrlList.[0].url.[3].params.[0].allow"));
		assertEquals("def", ConfigLoader.get("missing", "def"));
	}
}
