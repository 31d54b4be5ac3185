/*
 * Gets the signed-in user through a CAS single sign-on server and ends sessions with a redirect to
 * its logout page. getUser runs a CAS client filter on the request with a do-nothing chain. If the
 * filter has already answered the request, for example by redirecting to sign-in, it returns null;
 * otherwise it reads the signed-in principal's details. The sign-on server address is static,
 * shared by every instance and by the static logout. It is set from an "SSO:"-prefixed address, or
 * fetched once from the platform's configuration.
 */
package com.rh.client;

import com.rh.client.sso.MapFilterConfig;
import com.rh.client.sso.cas.client.DefaultCasFilter;
import com.rh.client.sso.cas.client.PrincipalInfoService;
import org.jasig.cas.client.util.AssertionHolder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 单点登录
 * @see RHServlet 与 RHClient 必需实现的两个接口（getUser,logout）
 * 
 *
 */
public class RHSSO {
	/**
	 * Configuration name, sent as _PK_, whose value is the sign-on server address.
	 */
	private static final String SY_SSO_URL_CONF_NAME = "SY_SSO_URL";
	
	// 单点登录服务器地址
	private static String ssoURL = null;
	// 平台服务器地址
	private String rhServerURL = null;
	
	public RHSSO(String rhServerURL) {
		this.rhServerURL = rhServerURL;
		// Example: "SSO:x" sets the shared address to "x"; getSSOURL then makes no platform call.
		if (rhServerURL.startsWith("SSO:")) {
			ssoURL = rhServerURL.substring(4);
		}
	}
	
	/**
	 * <p>说明: 单点登录的过滤方法</p>
	 *
	 * @return SSOUser
	 */
	public SSOUser getUser(HttpServletRequest request, HttpServletResponse response, String clientURL) {
		try {
			DefaultCasFilter filter = new DefaultCasFilter();
			Map<String, String> map = new HashMap<String, String>();
			
			// These three entries are the whole filter configuration; pages and the sign-on server
			// are exchanged in GBK.
			map.put("ssoServerUrl", getSSOURL());
			map.put("thisServerUrl", clientURL);
			map.put("encoding", "GBK");
			
			// Configured anew on each call from the map, with the session's servlet context.
			filter.initInternal(new MapFilterConfig(map, request.getSession().getServletContext()));
			// The empty chain means a passing request goes nowhere further; only the principal
			// data is used afterwards.
			filter.doFilter(request, response, new FilterChain() {
				public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse) 
					throws ServletException, IOException {
				}
			});
	
			// A committed response means the filter already answered the request, so the caller
			// must not write to it again.
			if (response.isCommitted()) {
				return null;
			} else {
				return new SSOUser(new PrincipalInfoService().getPrincipalInfo());
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// Clears the assertion AssertionHolder keeps for the current thread, on success and
			// failure alike, so it never carries over to the next request served by that thread.
			AssertionHolder.clear();
		}
	}
	
	/**
	 * 单点登录服务器地址
	 * @throws Exception
	 */
	private String getSSOURL() throws Exception {
		// Fetched once; after that every instance reuses the stored value, even one built with
		// another server address.
		if (ssoURL == null) {
			RHClient client = new RHClient(rhServerURL);
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put(RHCommon.PK, SY_SSO_URL_CONF_NAME);
			Map<String, Object> map = client.invoke("SY_COMM_INFO", "conf", reqMap);
			if (map.get("result") instanceof Map) {
				// Only a map result is read; any other shape leaves the address null and leads to
				// the exception below.
				ssoURL = (String) ((Map) map.get("result")).get(SY_SSO_URL_CONF_NAME);
			}
			
			if (ssoURL == null || ssoURL.length() == 0) {
				throw new RuntimeException("示例平台服务器未配置单点登录服务器地址");
			}
		} 
		return ssoURL;
	}
		
	/**
	 * Static, so it relies on the address already set by a constructor or by getUser; while it is
	 * still null, only the session is invalidated.
	 */
	public static void logout(HttpServletRequest request, HttpServletResponse response, String clientURL) {
		try {
			// false avoids creating a session only to invalidate it.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();			
			}
			if (ssoURL != null) {
				// Example: "base/" gives "base/logout?service=" and "base" gives
				// "base/logout?service=", followed by clientURL URL-encoded as UTF-8.
				if (ssoURL.endsWith("/")) {
				  response.sendRedirect(ssoURL + "logout?service=" + URLEncoder.encode(clientURL, "UTF-8"));
				} else {
					response.sendRedirect(ssoURL + "/logout?service=" + URLEncoder.encode(clientURL, "UTF-8"));
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
}
