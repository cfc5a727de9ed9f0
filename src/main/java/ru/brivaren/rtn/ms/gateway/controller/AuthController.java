/*
 * Exposes the gateway's authentication endpoints under /api/auth. Both sign-in methods build an
 * unauthenticated MellophoneAuthentication and pass it to the AuthenticationManager. Each then
 * puts the result in the security context and returns a JWT built from the principal's username,
 * employee id and the authentication's session id. Logout and the GIF endpoint read
 * MellophoneUserDetails from the current principal and pass its session id to MellophoneClient.
 */
package ru.brivaren.rtn.ms.gateway.controller;

import java.io.IOException;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneAuthentication;
import ru.brivaren.rtn.ms.gateway.domain.MellophoneUserDetails;
import ru.brivaren.rtn.ms.gateway.dto.AuthenticationGifResponse;
import ru.brivaren.rtn.ms.gateway.dto.JwtAuthenticationResponse;
import ru.brivaren.rtn.ms.gateway.dto.LoginRequest;
import ru.brivaren.rtn.ms.gateway.dto.MellophoneLoginRequest;
import ru.brivaren.rtn.ms.gateway.security.JwtTokenProvider;
import ru.brivaren.rtn.ms.gateway.service.UUIDService;

@RestController
@RequestMapping(AuthController.API_PATH)
@AllArgsConstructor
public class AuthController {

    /**
     * Every endpoint path below is relative to this base, so the full sign-in URL is
     * /api/auth/signIn.
     */
    public static final String API_PATH = "/api/auth";
    public static final String SIGN_IN_PATH = "/signIn";
    public static final String MELLOPHONE_SIGN_IN_PATH = "/mellophoneSignIn";
    public static final String LOGOUT_PATH = "/logout";
    public static final String AUTHENTICATION_GIF_PATH = "/authenticationGif";

    private final AuthenticationManager authenticationManager;

    private final JwtTokenProvider jwtTokenProvider;

    private final MellophoneClient mellophoneClient;

    private final UUIDService uuidService;

    @PostMapping(SIGN_IN_PATH)
    public JwtAuthenticationResponse signIn(@Valid @RequestBody LoginRequest loginRequest) throws IOException {
        // The session id is a freshly generated UUID, not one supplied by the client; the provider
        // logs in with the username and password under that id. The cast holds only if the manager
        // returns a MellophoneAuthentication.
        MellophoneAuthentication authentication = (MellophoneAuthentication) authenticationManager.authenticate(
                new MellophoneAuthentication(loginRequest.getUsername(), loginRequest.getPassword(), uuidService.randomUUID().toString()));

        SecurityContextHolder.getContext().setAuthentication(authentication);

        MellophoneUserDetails userDetails = (MellophoneUserDetails) authentication.getPrincipal();
        // The token carries the session id kept in the returned authentication, so it ties the JWT
        // to the session the user logged in under.
        String jwt = jwtTokenProvider.generateToken(userDetails.getUsername(), userDetails.getEmployeeId(), authentication.getSessionId());
        return new JwtAuthenticationResponse(jwt);
    }

    @PostMapping(MELLOPHONE_SIGN_IN_PATH)
    public JwtAuthenticationResponse mellophoneSignIn(@Valid @RequestBody MellophoneLoginRequest mellophoneLoginRequest) throws IOException {
        // Username and password are null, which makes the provider look the user up by the given
        // session id instead of logging in.
        MellophoneAuthentication authentication = (MellophoneAuthentication) authenticationManager.authenticate(
                new MellophoneAuthentication(null, null, mellophoneLoginRequest.getMellophoneSessionId()));

        SecurityContextHolder.getContext().setAuthentication(authentication);

        MellophoneUserDetails userDetails = (MellophoneUserDetails) authentication.getPrincipal();
        String jwt = jwtTokenProvider.generateToken(userDetails.getUsername(), userDetails.getEmployeeId(), authentication.getSessionId());
        return new JwtAuthenticationResponse(jwt);
    }

    @PostMapping(LOGOUT_PATH)
    public void logout(@AuthenticationPrincipal MellophoneUserDetails mellophoneUserDetails) {
        // Without an authenticated principal there is no session to close, so the request
        // completes without calling the client.
        if (mellophoneUserDetails != null) {
            mellophoneClient.logout(mellophoneUserDetails.getMellophoneSessionId());
        }
    }

    @GetMapping(AUTHENTICATION_GIF_PATH)
    public AuthenticationGifResponse getAuthenticationGifUrl(@AuthenticationPrincipal MellophoneUserDetails mellophoneUserDetails) {
        String mellophoneSessionId;
        if (mellophoneUserDetails != null) {
            mellophoneSessionId = mellophoneUserDetails.getMellophoneSessionId();
        } else {
            // An anonymous caller gets a URL for a new random session id, which is not stored
            // anywhere here.
            mellophoneSessionId = uuidService.randomUUID().toString();
        }
        return new AuthenticationGifResponse(mellophoneClient.getAuthenticationGifUrl(mellophoneSessionId));
    }
}
