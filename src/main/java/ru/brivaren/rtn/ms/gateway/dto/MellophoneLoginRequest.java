/*
 * Request body for signing in by session id; @NotBlank rejects null, empty or whitespace-only
 * values.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MellophoneLoginRequest {

    @NotBlank
    private String mellophoneSessionId;
}
