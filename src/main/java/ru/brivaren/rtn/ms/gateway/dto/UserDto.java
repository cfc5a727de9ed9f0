/*
 * Current-user answer, serialized as a single name field.
 */
package ru.brivaren.rtn.ms.gateway.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserDto {

    private final String name;
}
