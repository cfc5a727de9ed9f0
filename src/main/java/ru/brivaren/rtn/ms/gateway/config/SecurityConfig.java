/*
 * Sets up Spring Security for token authentication. The Mellophone provider backs the
 * authentication manager, and that manager is also published as a bean. The JWT filter sets the
 * caller's authentication before any authorization rule is checked. Only the current-user path
 * demands a signed-in caller.
 */
package ru.brivaren.rtn.ms.gateway.config;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import ru.brivaren.rtn.ms.gateway.controller.UserController;
import ru.brivaren.rtn.ms.gateway.security.JwtAuthenticationFilter;
import ru.brivaren.rtn.ms.gateway.security.MellophoneAuthenticationProvider;
import ru.brivaren.rtn.ms.gateway.security.UsernameZuulFilter;

/**
 * Stateless token security: each request is authenticated from its JWT alone.
 */
@Configuration
@EnableWebSecurity
@RequiredArgsConstructor
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    private final MellophoneAuthenticationProvider mellophoneAuthenticationProvider;

    private final JwtAuthenticationFilter jwtAuthenticationFilter;

    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        // Publishes the manager built in configure(AuthenticationManagerBuilder) as a bean, which
        // the adapter does not do by itself.
        return super.authenticationManagerBean();
    }

    @Bean
    public UsernameZuulFilter usernameZuulFilter() {
        return new UsernameZuulFilter();
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // The Mellophone provider is the only provider registered here, so authentication through
        // this manager goes to it.
        auth.authenticationProvider(mellophoneAuthenticationProvider);
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // STATELESS keeps the security context out of the HttpSession, so the JWT filter
        // authenticates each request anew. No login entry point is set, so anonymous calls to the
        // protected path get 403. antMatchers must precede anyRequest, which otherwise would take
        // every path, routed ones included.
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .addFilterBefore(jwtAuthenticationFilter, UsernamePasswordAuthenticationFilter.class)
                .authorizeRequests()
                .antMatchers(UserController.CURRENT_USER_PATH).authenticated()
                .anyRequest().permitAll();
    }
}
