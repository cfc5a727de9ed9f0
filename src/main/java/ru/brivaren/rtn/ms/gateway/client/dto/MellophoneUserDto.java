/*
 * Immutable user read from the sign-in server, holding only its login.
 */
package ru.brivaren.rtn.ms.gateway.client.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MellophoneUserDto {

    private final String login;
}
