/*
 * Wraps UUID.randomUUID() in a bean that a test may replace.
 */
package ru.brivaren.rtn.ms.gateway.service;

import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class UUIDService {

    public UUID randomUUID() {
        return UUID.randomUUID();
    }
}
