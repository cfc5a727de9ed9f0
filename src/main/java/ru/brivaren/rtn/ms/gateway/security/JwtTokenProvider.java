/*
 * Builds and reads HS256-signed JWTs whose subject is a JSON-serialized JwtSubject, with the
 * configured secret used for both signing and verification. generateToken writes the subject,
 * getSubjectFromJwt verifies the signature and reads it back, and validateToken only checks that
 * parsing succeeds.
 */
package ru.brivaren.rtn.ms.gateway.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;
import ru.brivaren.rtn.ms.gateway.config.WebSecurityProperties;
import ru.brivaren.rtn.ms.gateway.domain.JwtSubject;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

@Component
@AllArgsConstructor
@Slf4j
public class JwtTokenProvider {

    private final MellophoneProperties mellophoneProperties;

    private final ObjectMapper objectMapper;

    private final TimeService timeService;

    private final WebSecurityProperties webSecurityProperties;

    public String generateToken(String username, String employeeId, String mellophoneSessionId) throws IOException {
        JwtSubject subject = JwtSubject.builder()
                .username(username)
                .employeeId(employeeId)
                .mellophoneSessionId(mellophoneSessionId)
                .nextSessionCheckTimestamp(timeService.currentInstant().toEpochMilli() + mellophoneProperties.getSessionCheckIntervalInMs())
                .build();
        return Jwts.builder()
                .setSubject(objectMapper.writeValueAsString(subject))
                .setIssuedAt(new Date(timeService.currentInstant().toEpochMilli()))
                .signWith(SignatureAlgorithm.HS256, webSecurityProperties.getJwt().getSecret())
                .compact();
    }

    public JwtSubject getSubjectFromJwt(String token) throws IOException {
        Claims claims = Jwts.parser()
                .setSigningKey(webSecurityProperties.getJwt().getSecret())
                .parseClaimsJws(token)
                .getBody();

        // The subject string is read back with the same ObjectMapper, so JwtSubject fields must
        // stay compatible with the JSON that generateToken wrote.
        return objectMapper.readValue(claims.getSubject(), JwtSubject.class);
    }

    public boolean validateToken(String token) {
        // Any parsing failure, such as a bad signature or a malformed token, is logged and turned
        // into false rather than thrown.
        try {
            Jwts.parser().setSigningKey(webSecurityProperties.getJwt().getSecret()).parseClaimsJws(token);
            return true;
        } catch (Exception e) {
            log.error("Expired or invalid JWT token");
        }
        return false;
    }

}
