package ru.brivaren.rtn.ms.gateway.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.domain.JwtSubject;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

/**
 * Authenticates a request from its Bearer JWT. Until the subject's next session check time the
 * token alone is trusted; after it the sign-in server must still know the session. A missing or
 * rejected token leaves the request anonymous. Inside the security chain it runs first, so its
 * later run as a servlet filter is skipped.
 */
@Component
@AllArgsConstructor
@Slf4j
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private static final String BEARER_PREFIX = "Bearer ";

    private final JwtTokenProvider jwtTokenProvider;

    private final MellophoneClient mellophoneClient;

    private final TimeService timeService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (header != null && header.startsWith(BEARER_PREFIX)) {
            String jwt = header.substring(BEARER_PREFIX.length());
            if (jwtTokenProvider.validateToken(jwt)) {
                JwtSubject subject = jwtTokenProvider.getSubjectFromJwt(jwt);
                if (isSessionValid(subject)) {
                    MellophoneUserDetails userDetails = new MellophoneUserDetails(
                            subject.getUsername(), subject.getEmployeeId(), subject.getMellophoneSessionId());
                    SecurityContextHolder.getContext().setAuthentication(new MellophoneAuthentication(
                            userDetails, null, subject.getMellophoneSessionId(), userDetails.getAuthorities()));
                }
            }
        }
        filterChain.doFilter(request, response);
    }

    private boolean isSessionValid(JwtSubject subject) {
        if (timeService.currentInstant().toEpochMilli() <= subject.getNextSessionCheckTimestamp()) {
            return true;
        }
        try {
            mellophoneClient.getUser(subject.getMellophoneSessionId());
            return true;
        } catch (Exception e) {
            log.error("Session check failed for sesid {}", subject.getMellophoneSessionId());
            return false;
        }
    }
}
