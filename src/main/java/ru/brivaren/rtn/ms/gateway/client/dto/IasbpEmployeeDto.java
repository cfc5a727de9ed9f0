/*
 * One employee from the IASBP answer; only its id is kept.
 */
package ru.brivaren.rtn.ms.gateway.client.dto;

import lombok.Data;

@Data
public class IasbpEmployeeDto {

    private String id;
}
