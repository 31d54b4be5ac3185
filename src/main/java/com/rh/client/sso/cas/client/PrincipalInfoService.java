/*
 * Turns a CAS assertion into a flat string map describing the signed-in user: uid, formatted
 * validity dates and each principal attribute. The assertion comes either from the current
 * thread's holder or from the session or request, and doLogout removes it from the session.
 */
package com.rh.client.sso.cas.client;

import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.Assertion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 获取当前登陆用户的信息服务对象
 *
 */
public class PrincipalInfoService {

    @SuppressWarnings("unchecked")
    public Map getPrincipalInfo() {
        Assertion assertion = AssertionHolder.getAssertion();
        return createResultMap(assertion);
    }

    private Map createResultMap(Assertion assertion) {
        Map<String, String> map = new HashMap<String, String>();
        // With no assertion the result is an empty map, not null.
        if (assertion != null) {
            String uid = assertion.getPrincipal().getName();
            map.put("uid", uid);
            Date validFromDate = assertion.getValidFromDate();
            if (validFromDate != null) {
                map.put("validFromDate", format(validFromDate, "yyyy-MM-dd HH:mm:ss"));
            }
            Date validUntilDate = assertion.getValidUntilDate();
            if (validUntilDate != null) {
                map.put("validUntilDate", format(validUntilDate, "yyyy-MM-dd HH:mm:ss"));
            }
            // Attributes are added last and converted with toString, so an attribute named uid or
            // validFromDate replaces the value set above.
            Iterator<Map.Entry<String, Object>> it = assertion.getPrincipal().getAttributes().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                map.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        return map;
    }

    private String format(Date date, String format) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format).format(date);
    }

    @SuppressWarnings("unchecked")
    public Map getPrincipalInfo(HttpServletRequest request) {
        // getSession(false) creates no session. When a session exists, only its attribute is read
        // and the request attribute is ignored.
        HttpSession session = request.getSession(false);
        Assertion assertion = (Assertion) (session == null
                ? request.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION)
                : session.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION));
        return createResultMap(assertion);
    }

    public void doLogout(HttpServletRequest request) {
        // getSession() creates a session if none exists; only the assertion is removed, and the
        // session stays valid.
        request.getSession().removeAttribute(AbstractCasFilter.CONST_CAS_ASSERTION);
    }
}
