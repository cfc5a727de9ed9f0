/*
 * Starts the gateway as a Spring Boot application with a Zuul reverse proxy, which forwards
 * requests as the zuul.routes properties say, and binds the mellophone and web-security settings
 * into their two properties classes.
 */
package ru.brivaren.rtn.ms.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;

import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;
import ru.brivaren.rtn.ms.gateway.config.WebSecurityProperties;

@SpringBootApplication
@EnableZuulProxy
@EnableConfigurationProperties({MellophoneProperties.class, WebSecurityProperties.class})
public class GatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }
}
