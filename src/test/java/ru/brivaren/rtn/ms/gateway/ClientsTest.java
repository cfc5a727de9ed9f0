/*
 * Checks both HTTP clients against MockRestServiceServer, with no network. Each test builds one
 * client through a RestTemplateBuilder that carries the customizer. It then matches the exact
 * requests sent and returns canned answers.
 */
package ru.brivaren.rtn.ms.gateway;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.*;
import static org.springframework.test.web.client.response.MockRestResponseCreators.*;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.MockServerRestTemplateCustomizer;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.HttpClientErrorException;

import ru.brivaren.rtn.ms.gateway.client.IasbpClient;
import ru.brivaren.rtn.ms.gateway.client.MellophoneClient;
import ru.brivaren.rtn.ms.gateway.client.dto.IasbpEmployeeBySidRequest;
import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;

class ClientsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh customizer;
     * getServer needs exactly one RestTemplate bound to it.
     */
    private final MockServerRestTemplateCustomizer customizer = new MockServerRestTemplateCustomizer();

    @Test
    void mellophoneClientSpeaksTheSignInServerProtocol() throws Exception {
        MellophoneProperties properties = new MellophoneProperties();
        properties.setUrl("http://sso/m");
        MellophoneClient client = new MellophoneClient(properties, new RestTemplateBuilder(customizer));
        MockRestServiceServer server = customizer.getServer();
        // Expectations must be met in the order declared, so the calls below keep this order; the
        // password p&w= arrives as p%26w%3D.
        server.expect(requestTo("http://sso/m/login?sesid=s1&login=ivanov&pwd=p%26w%3D")).andRespond(withSuccess());
        // The answer also has a name attribute, which getUser does not read.
        server.expect(requestTo("http://sso/m/isauthenticated?sesid=s1"))
                .andRespond(withSuccess("<user login=\"ivanov\" name=\"Ivanov\"/>", MediaType.TEXT_XML));
        server.expect(requestTo("http://sso/m/logout?sesid=s1")).andRespond(withSuccess());
        // A 403, which the refused login below must turn into HttpClientErrorException.
        server.expect(requestTo("http://sso/m/login?sesid=s2&login=ivanov&pwd=bad")).andRespond(withStatus(HttpStatus.FORBIDDEN));

        client.login("ivanov", "p&w=", "s1");
        assertEquals("ivanov", client.getUser("s1").getLogin());
        client.logout("s1");
        assertThrows(HttpClientErrorException.class, () -> client.login("ivanov", "bad", "s2"));
        // Uses up no expectation, as the gif URL is only expanded.
        assertEquals("http://sso/m/authentication.gif?sesid=s1", client.getAuthenticationGifUrl("s1"));
        // Fails if any declared request was not made.
        server.verify();
    }

    @Test
    void iasbpClientPostsTheRequestAndReadsTheEmployees() {
        IasbpClient client = new IasbpClient("http://iasbp", new RestTemplateBuilder(customizer));
        customizer.getServer().expect(requestTo("/employees/bySid")).andExpect(method(HttpMethod.POST))
                .andExpect(content().json("{\"originator\":\"gateway\",\"sid\":\"ivanov\"}"))
                .andRespond(withSuccess("[{\"id\":\"1001\",\"sid\":\"ivanov\"}]", MediaType.APPLICATION_JSON));

        // The extra sid field in the answer is skipped on reading, leaving id 1001 on the first
        // employee.
        assertEquals("1001", client.getEmployeeBySid(IasbpEmployeeBySidRequest.builder().originator("gateway").sid("ivanov").build()).getFirst().getId());
    }
}
