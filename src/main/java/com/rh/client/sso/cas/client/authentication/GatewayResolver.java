package com.rh.client.sso.cas.client.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for a simple strategy to determine if a gateway attempt has been
 * made already.
 *
 */
public interface GatewayResolver {

    /**
     * Determines whether the CAS Server has been gatewayed to already (determining what
     * to do for gatewayed requests).
     *
     * @param request the HttpServletRequest to examine for gateway parameters or
     * cookies.
     * @param serviceUrl the service url for this web application.
     * @return the resolve result.
     */
    boolean hasGatewayedAlready(HttpServletRequest request, String serviceUrl);

    /**
     * Stores the information necessary to determine later if a gateway request has
     * already been attempted.
     *
     * @param request the HttpServletRequest (to store a cookie if necessary).
     * @param serviceUrl the service url for this web application.
     * @return the url that should be redirected to for gatewaying to the CAS server.
     */
    String storeGatewayInformation(HttpServletRequest request, String serviceUrl);

}
