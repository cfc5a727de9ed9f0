/*
 * Extends Spring's username/password token with a session id that travels from the controller
 * through the provider into the issued token.
 */
package ru.brivaren.rtn.ms.gateway.domain;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class MellophoneAuthentication extends UsernamePasswordAuthenticationToken {

    private String sessionId;

    /**
     * Without authorities the parent token is unauthenticated, the form passed to the manager.
     */
    public MellophoneAuthentication(String userName, String credentials, String sessionId) {
        super(userName, credentials);
        this.sessionId = sessionId;
    }

    /**
     * With authorities the parent marks the token authenticated; the provider returns this form.
     */
    public MellophoneAuthentication(Object principal, String credentials, String sessionId, Collection<? extends GrantedAuthority> authorities) {
        super(principal, credentials, authorities);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
