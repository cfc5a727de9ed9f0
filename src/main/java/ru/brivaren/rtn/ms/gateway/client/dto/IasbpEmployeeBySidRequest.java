/*
 * Immutable lookup body, built through its builder and sent as originator and sid.
 */
package ru.brivaren.rtn.ms.gateway.client.dto;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IasbpEmployeeBySidRequest {

    private final String originator;

    private final String sid;
}
