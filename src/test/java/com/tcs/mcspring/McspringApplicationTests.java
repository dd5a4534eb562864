/*
 * Starts the whole application on a random port and drives each failure of the example controller
 * over real HTTP, checking the status code and the "errors" list of the JSON body. Every test goes
 * through send, which asserts the status and then pulls the list out of the body. get and postItem
 * only preset the method, headers and body. The controller's own comments name the handler each
 * request is meant to reach.
 */
package com.tcs.mcspring;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Each job of CustomResponseEntityExceptionHandler over real HTTP, through the example controller.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
public class McspringApplicationTests {

	/**
	 * With a random port, this template resolves relative URLs such as "/example/items" against
	 * the running server, and it returns 4xx and 5xx responses instead of throwing.
	 */
	@Autowired
	private TestRestTemplate rest;

	/**
	 * The body is read as a plain Map, so the "errors" entry comes back as a list of strings only
	 * if the advice answers with ErrorMessage's {"errors":[...]} shape; otherwise the cast or the
	 * lookup yields nothing usable.
	 */
	private List<String> send(HttpMethod method, String url, HttpHeaders headers, Object body, HttpStatus status) {
		ResponseEntity<Map> response = rest.exchange(url, method, new HttpEntity<Object>(body, headers), Map.class);
		// The status is checked first, so a wrong status fails here with a clear message before
		// the body is inspected.
		assertEquals(status, response.getStatusCode());
		return (List<String>) response.getBody().get("errors");
	}

	private List<String> get(String url, HttpStatus status) {
		return send(HttpMethod.GET, url, new HttpHeaders(), null, status);
	}

	private List<String> postItem(MediaType contentType, String json, HttpStatus status) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(contentType);
		// A byte array goes out unchanged whatever the content type, so broken or mislabelled JSON
		// reaches the server exactly as written.
		return send(HttpMethod.POST, "/example/items", headers, json.getBytes(), status);
	}

	@Test
	public void unknownUrlReportsMethodHeadersAndUrl() {
		// Only the prefix of the header entry is checked, since the headers carry values such as
		// the host and port that change between runs.
		List<String> errors = get("/no/such/page", HttpStatus.NOT_FOUND);
		assertEquals(3, errors.size());
		assertEquals("HTTP method: GET", errors.get(0));
		assertThat(errors.get(1), startsWith("Request Header: {"));
		assertEquals("Requested URL: /no/such/page", errors.get(2));
	}

	@Test
	public void invalidJsonBodyListsFieldErrors() {
		// An empty name breaks @NotEmpty and quantity 0 breaks @Min(1), so there are two field
		// errors; containsInAnyOrder keeps the test from depending on their order.
		List<String> errors = postItem(MediaType.APPLICATION_JSON, "{\"name\":\"\",\"quantity\":0}", HttpStatus.BAD_REQUEST);
		assertThat(errors, containsInAnyOrder("name, may not be empty", "quantity, must be greater than or equal to 1"));
	}

	@Test
	public void invalidQueryParametersListFieldErrors() {
		// Here "name=" binds an empty string from the query, so the same two constraints fail
		// through query binding.
		List<String> errors = get("/example/items?name=&quantity=0", HttpStatus.BAD_REQUEST);
		assertThat(errors, containsInAnyOrder("name, may not be empty", "quantity, must be greater than or equal to 1"));
	}

	@Test
	public void unconvertibleParameterReportsCause() {
		// The first entry is the class name of the cause, not of the conversion exception itself.
		List<String> errors = get("/example/convert?item=x", HttpStatus.INTERNAL_SERVER_ERROR);
		assertEquals(2, errors.size());
		assertEquals("java.lang.IllegalStateException", errors.get(0));
		assertThat(errors.get(1), startsWith("Cannot convert value of type 'java.lang.String'"));
	}

	@Test
	public void unacceptableTypeListsSupportedTypes() {
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		// The endpoint produces only text/plain, so a JSON-only Accept header cannot be satisfied.
		List<String> errors = send(HttpMethod.GET, "/example/text", headers, null, HttpStatus.NOT_ACCEPTABLE);
		assertEquals(Arrays.asList("Supported content types: text/plain"), errors);
	}

	@Test
	public void unwritableResponseReportsCause() {
		List<String> errors = get("/example/unwritable", HttpStatus.INTERNAL_SERVER_ERROR);
		assertEquals(Arrays.asList("java.lang.IllegalStateException", "value is not available"), errors);
	}

	@Test
	public void wrongMethodListsSupportedMethods() {
		List<String> errors = send(HttpMethod.DELETE, "/example/text", new HttpHeaders(), null, HttpStatus.METHOD_NOT_ALLOWED);
		// The expected list is the requested method, a label, then each supported method as its
		// own entry.
		assertEquals(Arrays.asList("Requested Method Type: DELETE", "Supported HTTP Methods", "GET"), errors);
	}

	@Test
	public void missingPathVariableIsNamed() {
		// The mapping has no {id} in its template, so the failure is on the server side and the
		// expected status is 500, not 400.
		assertEquals(Arrays.asList("Missing Path Variable: id"), get("/example/path", HttpStatus.INTERNAL_SERVER_ERROR));
	}

	@Test
	public void missingParameterIsNamed() {
		assertEquals(Arrays.asList("Missing Request Parameter: count"), get("/example/count", HttpStatus.BAD_REQUEST));
	}

	@Test
	public void missingPartIsNamed() {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
		// A part named "other" keeps the multipart body valid, so the request fails only because
		// "file" is absent.
		parts.add("other", "x");
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		List<String> errors = send(HttpMethod.POST, "/example/upload", headers, parts, HttpStatus.BAD_REQUEST);
		assertEquals(Arrays.asList("Missing Request PartName: file"), errors);
	}

	@Test
	public void missingHeaderGivesSpringsMessage() {
		List<String> errors = get("/example/header", HttpStatus.BAD_REQUEST);
		assertEquals(Arrays.asList("Missing request header 'X-Token' for method parameter of type String"), errors);
	}

	@Test
	public void typeMismatchReportsCausePropertyAndType() {
		List<String> errors = get("/example/count?count=abc", HttpStatus.BAD_REQUEST);
		// "abc" fails to parse as an int, so the expected list gives the cause's class and
		// message, then the property name and the required type.
		assertEquals(Arrays.asList("java.lang.NumberFormatException", "For input string: \"abc\"", "Property Name:count", "Required Type:int"), errors);
	}

	@Test
	public void unsupportedContentTypeListsSupportedTypes() {
		// The body is valid JSON, so only the text/plain content type causes the failure.
		List<String> errors = postItem(MediaType.TEXT_PLAIN, "{\"name\":\"a\",\"quantity\":1}", HttpStatus.UNSUPPORTED_MEDIA_TYPE);
		assertEquals(Arrays.asList("Unsupported content type: text/plain", "Supported content types: application/json"), errors);
	}

	@Test
	public void brokenJsonReportsParserException() {
		// The JSON stops after a key, so the parser reaches end of input.
		List<String> errors = postItem(MediaType.APPLICATION_JSON, "{\"name\":", HttpStatus.BAD_REQUEST);
		assertEquals(2, errors.size());
		assertEquals("com.fasterxml.jackson.core.io.JsonEOFException", errors.get(0));
		assertThat(errors.get(1), startsWith("Unexpected end-of-input"));
	}

	@Test
	public void unknownActionIsNamed() {
		// Any action other than "ping" is thrown as NoSuchRequestHandlingMethodException; both
		// entries must match the text exactly.
		List<String> errors = get("/example/actions/jump", HttpStatus.NOT_FOUND);
		assertEquals(Arrays.asList("No Such Request Handeling Method: jump",
				"No request handling method with name 'jump' in class [com.tcs.mcspring.example.ExampleController]"), errors);
	}

	@Test
	public void asyncTimeoutGoesThroughHandleExceptionInternal() {
		// The DeferredResult times out after 100 ms with nothing set, and the expected body is a
		// list holding a single null message.
		assertEquals(Arrays.asList((String) null), get("/example/deferred", HttpStatus.SERVICE_UNAVAILABLE));
	}
}
