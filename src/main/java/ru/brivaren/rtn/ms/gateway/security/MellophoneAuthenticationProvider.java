/*
 * Authenticates a MellophoneAuthentication through MellophoneClient, then resolves the user's
 * employee id through IasbpClient. A token without a username is a sign-in by an existing session
 * id, where the client is asked for the user's login. Otherwise the username and password are sent
 * to log in under the token's session id. The result is a new authenticated token whose principal
 * holds the username, employee id and session id.
 */
package ru.brivaren.rtn.ms.gateway.security;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.brivaren.rtn.ms.gateway.client.IasbpClient;
import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeBySidRequest;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeDto;
import ru.brivaren.rtn.ms.gateway.client.dto.MellophoneUserDto;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;

@Component
@RequiredArgsConstructor
public class MellophoneAuthenticationProvider implements AuthenticationProvider {

    @Value("${spring.application.name}")
    private String applicationName;

    private final MellophoneClient mellophoneClient;

    private final IasbpClient iasbpClient;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The cast relies on supports, which admits only this exact class.
        MellophoneAuthentication mellophoneAuthentication = (MellophoneAuthentication) authentication;
        String mellophoneSessionId = mellophoneAuthentication.getSessionId();
        String username;
        try {
            // StringUtils.isEmpty treats null and an empty name alike, so both choose the
            // session-id path.
            if (StringUtils.isEmpty(authentication.getName())) {
                MellophoneUserDto mellophoneUserDto = mellophoneClient.getUser(mellophoneSessionId);
                username = mellophoneUserDto.getLogin();
            } else {
                username = authentication.getName();
                String password = authentication.getCredentials().toString();
                mellophoneClient.login(username, password, mellophoneSessionId);
            }
        } catch (Exception e) {
            // Any failure in either path becomes BadCredentialsException; the message names the
            // session id when no username was given, otherwise the user.
            if (StringUtils.isEmpty(authentication.getName())) {
                throw new BadCredentialsException("Authentication failed for sesid " + mellophoneSessionId);
            }
            throw new BadCredentialsException("Authentication failed for user " + authentication.getName());
        }

        IasbpEmployeeBySidRequest request = IasbpEmployeeBySidRequest.builder().originator(applicationName).sid(username).build();
        // This lookup is outside the try block, so its failures are not turned into
        // BadCredentialsException.
        IasbpEmployeeDto employee = iasbpClient.getEmployeeBySid(request).getFirst();
        return new MellophoneAuthentication(
                new MellophoneUserDetails(username, employee.getId(), mellophoneSessionId),
                null,
                mellophoneAuthentication.getSessionId(),
                Arrays.asList(new SimpleGrantedAuthority("ROLE_USER")));
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Using equals rather than isAssignableFrom means this provider does not handle subclasses
        // of MellophoneAuthentication.
        return MellophoneAuthentication.class.equals(authentication);
    }
}
