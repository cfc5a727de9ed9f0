/*
 * Wraps Instant.now() in a bean; GatewayTest replaces it with a mocked clock.
 */
package ru.brivaren.rtn.ms.gateway.service;

import java.time.Instant;

import org.springframework.stereotype.Service;

@Service
public class TimeService {

    public Instant currentInstant() {
        return Instant.now();
    }
}
