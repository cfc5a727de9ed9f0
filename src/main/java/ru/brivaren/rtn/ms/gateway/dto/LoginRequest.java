/*
 * Password sign-in body; @NotBlank rejects a null, empty or whitespace-only value, which the tests
 * expect to give 400.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginRequest {

    @NotBlank
    private String username;

    @NotBlank
    private String password;
}
