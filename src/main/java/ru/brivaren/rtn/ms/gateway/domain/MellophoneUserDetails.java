package ru.brivaren.rtn.ms.gateway.domain;

import lombok.Getter;

import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

/**
 * Principal of an authenticated MellophoneAuthentication. The password stays with the sign-in
 * server, so none is held here.
 */
@Getter
public class MellophoneUserDetails extends User {

    private final String employeeId;

    private final String mellophoneSessionId;

    public MellophoneUserDetails(String username, String employeeId, String mellophoneSessionId) {
        super(username, "", AuthorityUtils.createAuthorityList("ROLE_USER"));
        this.employeeId = employeeId;
        this.mellophoneSessionId = mellophoneSessionId;
    }
}
