package com.rh.client.sso.cas.client;

import com.rh.client.sso.cas.client.config.ConfigLoader;
import com.rh.client.sso.cas.client.config.DoNotAuthenticationURLHandler;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.TicketValidationException;

/**
 * CAS 认证过滤器：免认证地址直接放行，会话中已有认证信息则放行，
 * 带 ticket 的请求到 CAS 服务器校验，其余重定向到 CAS 登录页。
 */
public class DefaultCasFilter implements Filter {

    /**
     * 免认证地址配置文件的 context 初始化参数
     */
    private static final String NO_AUTH_URL_LIST = "ruaho.noAuthUrlList";

    private static boolean configLoaded = false;

    private String ssoServerUrl;
    private String thisServerUrl;
    private Cas20ServiceTicketValidator validator;

    public void init(FilterConfig filterConfig) throws ServletException {
        initInternal(filterConfig);
    }

    public void initInternal(FilterConfig filterConfig) {
        ssoServerUrl = filterConfig.getInitParameter("ssoServerUrl");
        thisServerUrl = filterConfig.getInitParameter("thisServerUrl");
        validator = new Cas20ServiceTicketValidator(ssoServerUrl);
        validator.setEncoding(filterConfig.getInitParameter("encoding"));
        loadConfig(filterConfig.getServletContext());
    }

    // 免认证地址配置只加载一次，在第一次 check 之前
    private static synchronized void loadConfig(ServletContext context) {
        String conf = context.getInitParameter(NO_AUTH_URL_LIST);
        if (!configLoaded && conf != null)
            ConfigLoader.loadConfigFile(conf, context);
        configLoaded = true;
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        if (DoNotAuthenticationURLHandler.check(servletRequest)) {
            chain.doFilter(servletRequest, servletResponse);
            return;
        }

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpSession session = request.getSession();
        Assertion assertion = (Assertion) session.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION);
        String ticket = request.getParameter("ticket");
        if (assertion == null && ticket != null) {
            try {
                assertion = validator.validate(ticket, thisServerUrl);
            } catch (TicketValidationException e) {
                throw new ServletException(e.getMessage(), e);
            }
            session.setAttribute(AbstractCasFilter.CONST_CAS_ASSERTION, assertion);
        }

        if (assertion == null) {
            ((HttpServletResponse) servletResponse).sendRedirect(ssoServerUrl + "/login?service="
                    + URLEncoder.encode(thisServerUrl, "UTF-8"));
            return;
        }
        AssertionHolder.setAssertion(assertion);
        chain.doFilter(servletRequest, servletResponse);
    }

    public void destroy() {
    }
}
