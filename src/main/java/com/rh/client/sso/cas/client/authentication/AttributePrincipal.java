package com.rh.client.sso.cas.client.authentication;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

/**
 * Interface that extends a Principal to add attribute support.
 *
 */
public interface AttributePrincipal extends Principal, Serializable {
    
    /**
     * Method to retrieve a proxy ticket for a service.
     * @param targetService the service the ProxyTicket to retrieve the proxy ticket for.s
     * @return the proxy ticket.s
     */
    String getProxyTicketFor(String targetService);
    
    /**
     * Attributes about the principal.
     * @return the Map of additional attributes about the principal.
     */
    Map<String, Object> getAttributes();

}
