/*
 * Adapts a map and a servlet context into a FilterConfig, so a filter can be initialised from map
 * entries under the fixed name RHFilter.
 */
package com.rh.client.sso;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class MapFilterConfig implements FilterConfig {
    private Map<String, ?> map;
    private ServletContext context;

    public MapFilterConfig(Map<String, ?> map, ServletContext context) {
        this.map = map;
        this.context = context;
    }

    public String getFilterName() {
        return "RHFilter";
    }

    public String getInitParameter(String key) {
        // Missing keys give null, and a value that is not a String throws ClassCastException.
        return (String) map.get(key);
    }

    public Enumeration<String> getInitParameterNames() {
        return Collections.enumeration(map.keySet());
    }

    public ServletContext getServletContext() {
        return context;
    }

}
