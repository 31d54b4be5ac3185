package com.rh.client;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RHServlet in a web application, answering the platform's call-backs with the registered actions.
 */
public class RHServletTest {
	private static Server server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		context.addServlet(RHServlet.class, "/RHServlet");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/RHServlet?act=";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void actions() throws Exception {
		RHListener listener = new RHListener(null, url);
		listener.setAction("echo", new RHAction() {
			public Map<String, Object> doAct(Map<String, String> param) {
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("id", param.get("id"));
				result.put("count", param.size());
				return result;
			}
		});
		listener.setAction("todo", new ToDoAction());

		Browser browser = new Browser().send(url + "echo", "id=T1");
		assertEquals(200, browser.status);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<return><id>T1</id><count>2</count></return>",
				browser.body);

		browser.get(url + "todo");
		assertEquals(200, browser.status);
		assertEquals("", browser.body);

		assertEquals(404, browser.get(url + "none").status);
		listener.setAction("echo", null);
		assertEquals(404, browser.get(url + "echo&id=T1").status);
	}
}
