/*
 * Holds the fields serialized to JSON as the JWT subject; Lombok supplies the builder,
 * constructors and accessors for that round trip.
 */
package ru.brivaren.rtn.ms.gateway.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class JwtSubject {

    private String username;

    private String employeeId;

    private String mellophoneSessionId;

    private Long nextSessionCheckTimestamp;

}
