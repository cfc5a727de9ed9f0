/*
 * Runs as a Zuul pre-routing filter that copies the authenticated user's username and employee id
 * into headers of the proxied request. It skips requests whose principal is Spring Security's
 * anonymous-user string.
 */
package ru.brivaren.rtn.ms.gateway.security;

import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;

public class UsernameZuulFilter extends ZuulFilter {

    public static final String USER_NAME_HEADER = "username";

    public static final String EMPLOYEE_ID_HEADER = "employeeId";

    @Override
    public String filterType() {
        return "pre";
    }

    @Override
    public int filterOrder() {
        // Order 99 sets its place among the other pre filters; lower values run first.
        return 99;
    }

    @Override
    public boolean shouldFilter() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return !"anonymousUser".equals(authentication.getPrincipal());
    }

    @Override
    public Object run() {
        RequestContext requestContext = RequestContext.getCurrentContext();
        // The cast assumes every non-anonymous principal is a MellophoneUserDetails, as
        // MellophoneAuthenticationProvider produces.
        MellophoneUserDetails userDetails = (MellophoneUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        requestContext.addZuulRequestHeader(USER_NAME_HEADER, userDetails.getUsername());
        requestContext.addZuulRequestHeader(EMPLOYEE_ID_HEADER, userDetails.getEmployeeId());
        return null;
    }

}
