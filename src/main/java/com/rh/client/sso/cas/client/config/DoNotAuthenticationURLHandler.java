/*
 * Decides whether a request URL is exempt from authentication by matching it against rules read
 * from ConfigLoader. The rules are loaded once, either lazily on the first request or eagerly
 * through __init, into dnUrl as domain maps that each carry a compiled roles list. check compares
 * the request's scheme, host and port and its context-relative path against each role's regex and
 * parameter rules. On the first match it marks the request with an attribute whose name comes from
 * configuration.
 */
package com.rh.client.sso.cas.client.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 不需要认证的地址处理
 * 如果是不需要认证的地址，对request设置一个属性为true
 */
public class DoNotAuthenticationURLHandler {
    @SuppressWarnings("unchecked")
	private static List<Map<String, Object>> dnUrl;
    private static Log log = LogFactory.getLog(DoNotAuthenticationURLHandler.class);
    /**
     * Null until loaded; volatile so that the unlocked test in check sees the value set under the
     * lock.
     */
    private static volatile Boolean enable;
    /**
     * 设置request不需要登录验证
     * @param servletRequest servletRequest
     */
    public static boolean check(ServletRequest servletRequest) {
    	// 本handler只处理http请求
    	if(!(servletRequest instanceof HttpServletRequest)) return false;
    	
    	HttpServletRequest request = (HttpServletRequest)servletRequest;
    	
    	// 配置在第一次请求时延迟加载，以后不再执行
    	if(enable == null)
    		loadConfig(request);
    	if(!enable) return false;
    	
        String url = request.getRequestURL().toString();
        String domain = url.substring(0, url.length() - request.getRequestURI().length());
        // The path after the context path, for example /x.jsp under context /app.
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        for (Map<String, Object> mDomain : dnUrl) {
            // A domain entry of * applies to every host.
            if (mDomain.get("domain").equals("*") || mDomain.get("domain").equals(domain)) {
            	for (Map<String, Object> role : (List<Map<String, Object>>)mDomain.get("roles")) {
					// matches() requires the pattern to cover the whole path.
					boolean result = ((Pattern)role.get("regexp")).matcher(uri).matches() && checkParams(request, role);
					log.debug("\ufffd\ufffd\ufffd\ufffd:" + domain + request.getContextPath() + uri + " --> " + role.get("url") + "\t" + (result ? "\u0368\ufffd\ufffd" : "\ufffd\ufffd\u0368\ufffd\ufffd"));
					if(result){
						// The attribute is set only when that config entry exists.
						Object filterUrlsResultInSession = ConfigLoader.get("filterUrlsResultInSession");
						if (filterUrlsResultInSession != null)
							request.setAttribute(filterUrlsResultInSession.toString(), true);
						return true;
					}
				}
            }
        }
        return false;
    }
	/**
	 * 校验参数
	 * @param role
	 * @return
	 */
	private static boolean checkParams(HttpServletRequest request, Map<String, Object> role) {
		// Every param rule must pass. A param that is missing or sent more than once fails a rule
		// with allow true and passes one with allow false. Otherwise its single value must match
		// when allow is true and must not match when allow is false.
		boolean result = true;
		Map<String, String[]> paramMap = request.getParameterMap();
		if(!role.containsKey("params") || role.get("params") == null) return result;
		
		List<Map<String, Object>> params = (List<Map<String, Object>>)role.get("params");
		for (Map<String, Object> param : params) {
			if(paramMap.get(param.get("name")) == null || paramMap.get(param.get("name")).length != 1) {
				log.debug("\t\ufffd\ufffd\ufffd\ufffd:" + param.get("name") + " --> " + null);
				result = result && !param.get("allow").equals("true");
				continue;
			}
			
			log.debug("\t\ufffd\ufffd\ufffd\ufffd:" + param.get("name") + " --> " + paramMap.get(param.get("name"))[0]);
			boolean t = paramMap.containsKey(param.get("name")) && ((Pattern)param.get("regexp")).matcher(paramMap.get(param.get("name"))[0]).matches();
			result = result && (param.get("allow").equals("true") ? t : !t);
		}
		return result;
	}
	/**
	 * 根据 ruaho.noAuthUrlList 初始化参数决定是否启用，并加载 ruahoNoAuthUrlList 配置
	 * @param request
	 */
	private static synchronized void loadConfig(HttpServletRequest request) {
		// Rechecked under the lock so that concurrent first requests load the rules only once.
		if (enable != null)
			return;
		// Only the presence of this init parameter matters; its value is not read.
		String url = request.getSession().getServletContext().getInitParameter("ruaho.noAuthUrlList");
		if (url != null) {
			initRoles();
		}
		enable = url != null;
	}
    
    /**
     * Loads the rules and enables checking regardless of the init parameter.
     */
    public static synchronized void __init(){
    	initRoles();
    	enable = true;
    }
    
	// 加载信任地址配置的角色数据
	@SuppressWarnings("unchecked")
	private static void initRoles() {
		dnUrl = new ArrayList<Map<String, Object>>();
		synchronized (dnUrl) {
			// With no list configured, dnUrl stays empty and every check returns false.
			List<Map<String, Object>> list = (List<Map<String, Object>>) ConfigLoader.get("ruahoNoAuthUrlList");
			if (list == null)
				return;

			for (Map<String, Object> domain : list) {
				List<Object> roles = new ArrayList<Object>();
				List<Object> urls = (List<Object>) domain.get("url");
				// Each url entry is either a rule or a list of rules, flattened into one roles
				// list.
				for (Object url : urls)
					if (url instanceof List) {
						for (Object u : (List<Object>) url)
							roles.add(parseRole(u));
					} else
						roles.add(parseRole(url));

				// The roles are stored back into the configuration map itself.
				domain.put("roles", roles);
				dnUrl.add(domain);
			}
		}
	}

	// 解析角色配置
	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseRole(Object config) {
		Map<String, Object> role;
		if (config instanceof String) {
			role = new HashMap<String, Object>();
			role.put("url", config);
			role.put("type", "simple");
			role.put("params", null);
			role.put("regexp", Pattern.compile(config.toString().replace(".", "[.]").replace("*", "[\\w\\d]*")));
		} else {
			role = (Map<String, Object>)config;
			// A map rule defaults to simple; any other type treats url as a raw regex.
			if(!role.containsKey("type")) role.put("type", "simple");
			if("simple".equalsIgnoreCase(role.get("type").toString()))
				role.put("regexp", Pattern.compile(role.get("url").toString().replace(".", "[.]").replace("*", "[\\w\\d]*")));
			else // 正则
				role.put("regexp", Pattern.compile(role.get("url").toString()));

			if(role.containsKey("params")) {
				// Param values compile the same way as urls, but from the value key.
				for (Map<String, Object> param : (List<Map<String, Object>>)role.get("params")) {
					if(!param.containsKey("type")) param.put("type", "simple");
					if("simple".equalsIgnoreCase(param.get("type").toString()))
						param.put("regexp", Pattern.compile(param.get("value").toString().replace(".", "[.]").replace("*", "[\\w\\d]*")));
					else // 正则
						param.put("regexp", Pattern.compile(param.get("value").toString()));
				}
			}
		}
		return role;
	}
}
