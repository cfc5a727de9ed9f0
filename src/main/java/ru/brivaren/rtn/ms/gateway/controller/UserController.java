/*
 * Returns the name of the calling principal as a UserDto; Spring injects the Principal from the
 * current request.
 */
package ru.brivaren.rtn.ms.gateway.controller;

import java.security.Principal;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.brivaren.rtn.ms.gateway.dto.UserDto;

@RestController
public class UserController {

    public static final String CURRENT_USER_PATH = "/currentUser";

    @GetMapping(CURRENT_USER_PATH)
    public UserDto currentUser(Principal user) {
        return new UserDto(user.getName());
    }
}
