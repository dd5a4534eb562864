package com.tcs.mcspring.example;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.async.DeferredResult;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Stands for an application's own controller in the README's example. Each endpoint, asked the
 * wrong way, provokes one of the failures that CustomResponseEntityExceptionHandler answers.
 */
@RestController
@RequestMapping("/example")
public class ExampleController {

	// Invalid fields: handleMethodArgumentNotValid. Sent as text/plain:
	// handleHttpMediaTypeNotSupported. Broken JSON: handleHttpMessageNotReadable.
	@PostMapping(value = "/items", consumes = MediaType.APPLICATION_JSON_VALUE)
	public Item create(@Valid @RequestBody Item item) {
		return item;
	}

	// Invalid query parameters: handleBindException.
	@GetMapping("/items")
	public Item find(@Valid Item item) {
		return item;
	}

	// Nothing converts a String to an Item: handleConversionNotSupported.
	@GetMapping("/convert")
	public Item convert(@RequestParam("item") Item item) {
		return item;
	}

	// Asked for JSON: handleHttpMediaTypeNotAcceptable. Asked with DELETE:
	// handleHttpRequestMethodNotSupported.
	@GetMapping(value = "/text", produces = MediaType.TEXT_PLAIN_VALUE)
	public String text() {
		return "text";
	}

	// Jackson fails on the getter: handleHttpMessageNotWritable.
	@GetMapping("/unwritable")
	public Unwritable unwritable() {
		return new Unwritable();
	}

	// The template has no {id}: handleMissingPathVariable.
	@GetMapping("/path")
	public int path(@PathVariable("id") int id) {
		return id;
	}

	// Without count: handleMissingServletRequestParameter. With count=abc: handleTypeMismatch.
	@GetMapping("/count")
	public int count(@RequestParam("count") int count) {
		return count;
	}

	// A multipart POST without the file part: handleMissingServletRequestPart.
	@PostMapping("/upload")
	public long upload(@RequestPart("file") MultipartFile file) {
		return file.getSize();
	}

	// Without the X-Token header: handleServletRequestBindingException.
	@GetMapping("/header")
	public String header(@RequestHeader("X-Token") String token) {
		return token;
	}

	// Dispatches on a named action, of which only ping exists: handleNoSuchRequestHandlingMethod.
	@GetMapping("/actions/{action}")
	public String action(@PathVariable("action") String action) throws NoSuchRequestHandlingMethodException {
		if ("ping".equals(action)) {
			return "pong";
		}
		throw new NoSuchRequestHandlingMethodException(action, ExampleController.class);
	}

	// Nothing sets the result, so it times out: handleExceptionInternal with 503.
	@GetMapping("/deferred")
	public DeferredResult<String> deferred() {
		return new DeferredResult<String>(100L);
	}

	public static class Unwritable {

		public String getValue() {
			throw new IllegalStateException("value is not available");
		}
	}
}
