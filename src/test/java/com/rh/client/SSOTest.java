package com.rh.client;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.rh.client.sso.cas.client.PrincipalInfoService;

import platform.PlatformStub;

/**
 * Single sign-on through the CAS stand-in, in a web application whose servlet calls RHSSO. RHSSO
 * keeps the CAS address in a static field: the first test reads it from the platform's SY_SSO_URL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SSOTest {
	private static PlatformStub stub;
	private static Server server;
	private static String app;
	private static String rhServerURL;

	/** the web application's servlet: /logout, /info and /dologout, and RHSSO.getUser for the rest */
	public static class AppServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain; charset=UTF-8");
			String path = request.getPathInfo();
			if (path.equals("/logout")) {
				RHSSO.logout(request, response, app + "/sso");
			} else if (path.equals("/info")) {
				response.getWriter().print(new java.util.TreeMap<Object, Object>(new PrincipalInfoService().getPrincipalInfo(request)));
			} else if (path.equals("/dologout")) {
				new PrincipalInfoService().doLogout(request);
			} else {
				try {
					SSOUser user = new RHSSO(rhServerURL).getUser(request, response, request.getRequestURL().toString());
					if (user != null) {
						response.getWriter().print(user.getID() + "," + user.getName() + "," + user.getLoginName() + ","
								+ user.getWorkNum() + "," + user.getIDCard() + "," + user.getEMail() + ","
								+ user.getCmpyCode() + "," + user.getDeptCode() + "," + request.getAttribute("noAuthUrl"));
					}
				} catch (RuntimeException e) {
					response.sendError(403, e.getMessage());
				}
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		stub = new PlatformStub(0);
		rhServerURL = stub.getBaseURL();
		server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.setInitParameter("ruaho.noAuthUrlList", "classpath:/filter-config.xml");
		context.addServlet(AppServlet.class, "/*");
		server.setHandler(context);
		server.start();
		app = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		stub.stop();
	}

	private static final String ADMIN = "admin,管理员,admin,A0001,110101198001010011,admin@example.com,ruaho,D01,null";

	/** the CAS login round trip; returns the signed-in browser */
	private static Browser signIn() throws Exception {
		Browser browser = new Browser().get(app + "/sso");
		assertEquals(302, browser.status);
		String login = stub.getBaseURL() + "/cas/login?service=";
		assertTrue(browser.location, browser.location.startsWith(login));
		String service = URLDecoder.decode(browser.location.substring(login.length()), "UTF-8");
		assertEquals(app + "/sso", service);

		assertEquals(200, browser.get(browser.location).status);
		browser.send(stub.getBaseURL() + "/cas/login", "username=admin&password=YOUR_PASSWORD&service="
				+ URLEncoder.encode(service, "UTF-8"));
		assertEquals(302, browser.status);
		assertTrue(browser.location.startsWith(service + "?ticket=ST-"));
		assertEquals(ADMIN, browser.get(browser.location).body);
		return browser;
	}

	@Test
	public void a_signInWithTheAddressFromThePlatform() throws Exception {
		Browser browser = signIn();
		// the session holds the assertion now: no redirect, no ticket
		assertEquals(ADMIN, browser.get(app + "/sso").body);
		assertEquals(200, browser.status);
	}

	@Test
	public void b_madeUpTicketFails() throws Exception {
		Browser browser = new Browser().get(app + "/sso?ticket=ST-madeup");
		assertEquals(403, browser.status);
		assertTrue(browser.body, browser.body.contains("ticket not recognized"));
	}

	@Test
	public void c_principalInfoAndDoLogout() throws Exception {
		Browser browser = signIn();
		String info = browser.get(app + "/info").body;
		assertTrue(info, info.startsWith("{CMPY_CODE=ruaho, DEPT_CODE=D01, USER_CODE=admin, USER_EMAIL=admin@example.com, "
				+ "USER_IDCARD=110101198001010011, USER_LOGIN_NAME=admin, USER_NAME=管理员, USER_WORK_NUM=A0001, uid=admin, validFromDate="));
		browser.get(app + "/dologout");
		assertEquals("{}", browser.get(app + "/info").body);
		assertEquals(302, browser.get(app + "/sso").status);
	}

	@Test
	public void d_logout() throws Exception {
		Browser browser = signIn();
		browser.get(app + "/logout");
		assertEquals(302, browser.status);
		assertEquals(stub.getBaseURL() + "/cas/logout?service=" + URLEncoder.encode(app + "/sso", "UTF-8"), browser.location);
		assertEquals(302, browser.get(app + "/sso").status);
		assertTrue(browser.location.contains("/cas/login?service="));
	}

	@Test
	public void e_noAuthUrls() throws Exception {
		Browser browser = new Browser();
		String none = "null,null,null,null,null,null,null,null,true";
		assertEquals(none, browser.get(app + "/public/index.html").body);
		assertEquals(none, browser.get(app + "/api/v2/users").body);
		assertEquals(none, browser.get(app + "/open.jsp?mode=view").body);
		assertEquals(none, browser.get(app + "/report.jsp?debug=0").body);
		assertEquals(302, browser.get(app + "/public/sub/index.html").status);
		assertEquals(302, browser.get(app + "/open.jsp?mode=edit").status);
		assertEquals(302, browser.get(app + "/report.jsp?debug=1").status);
	}

	@Test
	public void f_addressGivenAsSSO() throws Exception {
		rhServerURL = "SSO:http://localhost:1/given";
		Browser browser = new Browser().get(app + "/sso");
		assertEquals(302, browser.status);
		assertTrue(browser.location.startsWith("http://localhost:1/given/login?service="));
	}

	@Test
	public void validDatesIn24Hours() throws Exception {
		java.util.Date from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-01-01 13:05:00");
		AssertionHolder.setAssertion(new AssertionImpl(new AttributePrincipalImpl("admin"), from, from,
				Collections.<String, Object>emptyMap()));
		try {
			Map<?, ?> info = new PrincipalInfoService().getPrincipalInfo();
			assertEquals("2013-01-01 13:05:00", info.get("validFromDate"));
			assertEquals("2013-01-01 13:05:00", info.get("validUntilDate"));
		} finally {
			AssertionHolder.clear();
		}
	}
}
