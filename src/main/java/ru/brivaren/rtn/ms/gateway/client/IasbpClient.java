/*
 * Looks employees up in the IASBP directory: it posts a request object as JSON and returns the
 * JSON array it gets back as a list.
 */
package ru.brivaren.rtn.ms.gateway.client;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeBySidRequest;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeDto;

/**
 * Client of the IASBP employee directory.
 */
@Component
public class IasbpClient {

    public static final String EMPLOYEES_BY_SID_PATH = "/employees/bySid";

    private final RestTemplate restTemplate;

    public IasbpClient(@Value("${iasbp.url}") String iasbpUrl, RestTemplateBuilder restTemplateBuilder) {
        // rootUri resolves the relative path against iasbp.url, a placeholder with no default, so
        // the property must be set for this bean to be created.
        this.restTemplate = restTemplateBuilder.rootUri(iasbpUrl).build();
    }

    public List<IasbpEmployeeDto> getEmployeeBySid(IasbpEmployeeBySidRequest request) {
        // The answer is wrapped as a fixed-size list in its own order; an error status throws from
        // RestTemplate's default error handler.
        return Arrays.asList(restTemplate.postForObject(EMPLOYEES_BY_SID_PATH, request, IasbpEmployeeDto[].class));
    }
}
