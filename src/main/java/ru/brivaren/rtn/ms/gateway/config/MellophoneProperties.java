/*
 * Binds mellophone.url, the sign-in server's base URL, and a session check interval in
 * milliseconds.
 */
package ru.brivaren.rtn.ms.gateway.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("mellophone")
public class MellophoneProperties {

    private String url;

    private long sessionCheckIntervalInMs;
}
