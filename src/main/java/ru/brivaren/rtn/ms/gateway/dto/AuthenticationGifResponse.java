/*
 * Wraps the authentication GIF URL returned by the auth endpoint.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AuthenticationGifResponse {

    private final String authGifUrl;
}
