/*
 * Runs the whole application under MockMvc, with Mockito mocks in place of the sign-in client, the
 * directory client and the clock. The Zuul route named service points at a local HTTP server that
 * records the headers of each forwarded request. Every test starts with the clock at 1_000_000 ms,
 * the directory answering employee 1001, and a bearer token for ivanov, employee 1001 and session
 * s1. Each test then calls a public endpoint and checks the status, the JSON answer, the calls on
 * the mocks or the recorded headers.
 */
package ru.brivaren.rtn.ms.gateway;

import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.springframework.http.HttpHeaders.AUTHORIZATION;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import ru.brivaren.rtn.ms.gateway.client.IasbpClient;
import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeDto;
import ru.brivaren.rtn.ms.gateway.client.dto.MellophoneUserDto;
import ru.brivaren.rtn.ms.gateway.domain.JwtSubject;
import ru.brivaren.rtn.ms.gateway.security.JwtTokenProvider;
import ru.brivaren.rtn.ms.gateway.service.TimeService;

@SpringBootTest
@AutoConfigureMockMvc
class GatewayTest {

    /**
     * Static because the routing server is made in a static method before the context starts; it
     * keeps headers across tests, so it is cleared before use.
     */
    private static final List<Headers> ROUTED = new ArrayList<>();

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JwtTokenProvider jwtTokenProvider;

    private String bearer;

    @MockBean
    private MellophoneClient mellophoneClient;

    @MockBean
    private IasbpClient iasbpClient;

    @MockBean
    private TimeService timeService;

    @DynamicPropertySource
    static void routedService(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 takes any free port; the supplier below reads the real one when the route
        // property is resolved.
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/", exchange -> {
            ROUTED.add(exchange.getRequestHeaders());
            // -1 means a 200 with no body, which is all the routed calls check.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        service.start();
        registry.add("zuul.routes.service.url", () -> "http://localhost:" + service.getAddress().getPort());
    }

    @BeforeEach
    void setUp() throws IOException {
        // Fixed clock for each request; the session-check test reasons from this instant.
        when(timeService.currentInstant()).thenReturn(Instant.ofEpochMilli(1_000_000));
        IasbpEmployeeDto employee = new IasbpEmployeeDto();
        employee.setId("1001");
        when(iasbpClient.getEmployeeBySid(any())).thenReturn(List.of(employee));
        // A token made straight from the provider, so tests that need a signed-in caller skip the
        // sign-in calls.
        bearer = "Bearer " + jwtTokenProvider.generateToken("ivanov", "1001", "s1");
    }

    private ResultActions signIn(String path, String body) throws Exception {
        return mockMvc.perform(post("/api/auth" + path).contentType(APPLICATION_JSON).content(body));
    }

    private JwtSubject tokenSubject(ResultActions result) throws Exception {
        // Fails unless sign-in answered 200, then decodes the accessToken field back into its
        // subject with the same provider.
        String json = result.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return jwtTokenProvider.getSubjectFromJwt(JsonPath.read(json, "$.accessToken"));
    }

    private ResultActions currentUser(String bearer) throws Exception {
        return mockMvc.perform(get("/currentUser").header(AUTHORIZATION, bearer));
    }

    @Test
    void passwordSignInReturnsATokenForTheLoggedInSession() throws Exception {
        JwtSubject subject = tokenSubject(signIn("/signIn", "{\"username\":\"ivanov\",\"password\":\"secret\"}"));

        // The request sends no session id, so the gateway chooses one; login must get that id, and
        // the token must carry it too.
        verify(mellophoneClient).login("ivanov", "secret", subject.getMellophoneSessionId());
        // The directory is asked with originator gateway and the username as sid, and its employee
        // 1001 ends up in the token.
        verify(iasbpClient).getEmployeeBySid(argThat(r -> "gateway".equals(r.getOriginator()) && "ivanov".equals(r.getSid())));
        assertEquals("ivanov", subject.getUsername());
        assertEquals("1001", subject.getEmployeeId());
    }

    @Test
    void sessionSignInReadsTheUserOfTheSession() throws Exception {
        // The username comes from the sign-in server's answer for the session, not from the body,
        // which holds only the session id.
        when(mellophoneClient.getUser("s1")).thenReturn(new MellophoneUserDto("petrova"));

        JwtSubject subject = tokenSubject(signIn("/mellophoneSignIn", "{\"mellophoneSessionId\":\"s1\"}"));

        assertEquals("petrova", subject.getUsername());
        assertEquals("s1", subject.getMellophoneSessionId());
    }

    @Test
    void refusedAndBlankSignInsAreRejected() throws Exception {
        // A login that throws must give 403, and so must an unknown session whose user lookup
        // throws IOException.
        doThrow(new IllegalStateException()).when(mellophoneClient).login(any(), any(), any());
        when(mellophoneClient.getUser("unknown")).thenThrow(new IOException());

        signIn("/signIn", "{\"username\":\"ivanov\",\"password\":\"wrong\"}").andExpect(status().isForbidden());
        signIn("/mellophoneSignIn", "{\"mellophoneSessionId\":\"unknown\"}").andExpect(status().isForbidden());
        // A blank username fails @NotBlank and is answered 400.
        signIn("/signIn", "{\"username\":\" \",\"password\":\"secret\"}").andExpect(status().isBadRequest());
    }

    @Test
    void logoutEndsTheCallersSession() throws Exception {
        // Logout takes the session id from the caller's token, s1.
        mockMvc.perform(post("/api/auth/logout").header(AUTHORIZATION, bearer)).andExpect(status().isOk());

        verify(mellophoneClient).logout("s1");
    }

    @Test
    void authenticationGifUsesTheCallersSessionOrAFreshOne() throws Exception {
        // The mock echoes the id it gets, so the answer shows which session id the controller
        // chose.
        when(mellophoneClient.getAuthenticationGifUrl(anyString())).thenAnswer(i -> "gif?sesid=" + i.getArgument(0));

        mockMvc.perform(get("/api/auth/authenticationGif").header(AUTHORIZATION, bearer))
                .andExpect(jsonPath("$.authGifUrl").value("gif?sesid=s1"));
        // Without a token a new id is used, shaped like a random UUID's 36-character text.
        mockMvc.perform(get("/api/auth/authenticationGif"))
                .andExpect(jsonPath("$.authGifUrl", matchesPattern("gif\\?sesid=[0-9a-f-]{36}")));
    }

    @Test
    void currentUserNamesTheCaller() throws Exception {
        currentUser(bearer).andExpect(jsonPath("$.name").value("ivanov"));
    }

    @Test
    void routedRequestsCarryTheUserHeadersOnlyForASignedInCaller() throws Exception {
        // ROUTED is shared static state, so it is emptied first; the two requests below are then
        // recorded as entries 0 and 1.
        ROUTED.clear();
        mockMvc.perform(get("/service/orders").header(AUTHORIZATION, bearer)).andExpect(status().isOk());
        // Routed paths are open to anonymous callers, so this one is forwarded too, but without
        // user headers.
        mockMvc.perform(get("/service/orders")).andExpect(status().isOk());

        assertEquals("ivanov", ROUTED.get(0).getFirst("username"));
        assertEquals("1001", ROUTED.get(0).getFirst("employeeId"));
        // Only the first, signed-in request carries username and employeeId from its token.
        assertNull(ROUTED.get(1).getFirst("username"));
    }

    @Test
    void callersWithoutAValidTokenAreAnonymous() throws Exception {
        // A token with a well-formed subject but signed with its own key; the filter must reject
        // it and leave the caller anonymous.
        String forged = Jwts.builder().setSubject("{\"username\":\"ivanov\"}").signWith(SignatureAlgorithm.HS256, "b3RoZXIta2V5").compact();

        mockMvc.perform(get("/currentUser")).andExpect(status().isForbidden());
        currentUser("Bearer " + forged).andExpect(status().isForbidden());
        // Logout is open to anonymous callers and answers 200 without calling the sign-in server.
        mockMvc.perform(post("/api/auth/logout")).andExpect(status().isOk());
        // Neither the forged token nor the anonymous logout reaches the sign-in client.
        verifyNoInteractions(mellophoneClient);
    }

    @Test
    void sessionIsCheckedAgainOnlyOnceItsCheckTimeHasPassed() throws Exception {
        // At 1_060_000 ms the token is trusted without asking the server. Given the filter's <=
        // test and the call one millisecond later, the token's check time is exactly 1_060_000,
        // which is 60_000 ms after the setUp clock.
        when(timeService.currentInstant()).thenReturn(Instant.ofEpochMilli(1_060_000));
        currentUser(bearer).andExpect(status().isOk());
        verify(mellophoneClient, never()).getUser(any());

        // One millisecond later the check is due, so the server is asked and its answer decides.
        when(timeService.currentInstant()).thenReturn(Instant.ofEpochMilli(1_060_001));
        when(mellophoneClient.getUser("s1")).thenReturn(new MellophoneUserDto("ivanov"));
        currentUser(bearer).andExpect(status().isOk());
        // Once the lookup throws, the filter logs it and leaves the request anonymous, giving 403.
        when(mellophoneClient.getUser("s1")).thenThrow(new IOException());
        currentUser(bearer).andExpect(status().isForbidden());
    }
}
