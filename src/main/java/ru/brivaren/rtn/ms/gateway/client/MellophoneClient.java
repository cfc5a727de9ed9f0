/*
 * Calls the Mellophone sign-in server with GET requests that each carry a session id: a login ties
 * credentials to the id, the isauthenticated answer is parsed as XML for the session's user, and
 * /logout is sent for the id. One RestTemplate, whose URI factory puts the configured base URL in
 * front, serves every call and also builds the gif URL.
 */
package ru.brivaren.rtn.ms.gateway.client;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.brivaren.rtn.ms.gateway.client.dto.MellophoneUserDto;
import ru.brivaren.rtn.ms.gateway.config.MellophoneProperties;

/**
 * Client of the Mellophone sign-in server. A refused request (403) throws
 * HttpClientErrorException.
 */
@Component
public class MellophoneClient {

    private final RestTemplate restTemplate;

    /**
     * The URI factory encodes each query value whole, so that a password may hold '&' or '='.
     */
    public MellophoneClient(MellophoneProperties mellophoneProperties, RestTemplateBuilder restTemplateBuilder) {
        this.restTemplate = restTemplateBuilder.uriTemplateHandler(new DefaultUriBuilderFactory(mellophoneProperties.getUrl())).build();
    }

    public void login(String username, String password, String sessionId) {
        // Only the status matters here, and the body is dropped; any non-2xx answer throws.
        restTemplate.getForObject("/login?sesid={sesid}&login={login}&pwd={pwd}", String.class, sessionId, username, password);
    }

    public MellophoneUserDto getUser(String sessionId) throws IOException, SAXException, ParserConfigurationException {
        String xml = restTemplate.getForObject("/isauthenticated?sesid={sesid}", String.class, sessionId);
        // Document.getElementsByTagName includes the root element, so the user element is found
        // whether it is the root or nested; only its login attribute is kept.
        Element user = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)))
                .getElementsByTagName("user").item(0);
        return new MellophoneUserDto(user.getAttribute("login"));
    }

    public void logout(String sessionId) {
        restTemplate.getForObject("/logout?sesid={sesid}", String.class, sessionId);
    }

    /**
     * The URL a browser loads to bind its sign-in server cookie to sessionId; nothing is called.
     */
    public String getAuthenticationGifUrl(String sessionId) {
        return restTemplate.getUriTemplateHandler().expand("/authentication.gif?sesid={sesid}", sessionId).toString();
    }
}
