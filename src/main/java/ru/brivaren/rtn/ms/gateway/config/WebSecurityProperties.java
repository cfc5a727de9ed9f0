/*
 * Binds web-security.jwt.secret into a Jwt object that exists from the start, so binding fills it
 * in place without a jwt setter.
 */
package ru.brivaren.rtn.ms.gateway.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("web-security")
public class WebSecurityProperties {

    private final Jwt jwt = new Jwt();

    @Data
    public static class Jwt {

        /**
         * Base64-encoded HS256 key.
         */
        private String secret;
    }
}
