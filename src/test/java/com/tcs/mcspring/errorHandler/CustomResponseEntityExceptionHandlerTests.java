/*
 * Calls the advice's handleException directly with a mock request, reaching cases a request to the
 * example cannot produce: global errors next to field errors, exceptions that carry a root cause,
 * and a type mismatch raised outside a method argument. The errors helper unwraps each response
 * body as an ErrorMessage.
 */
package com.tcs.mcspring.errorHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.MethodParameter;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

import com.tcs.mcspring.example.ExampleController;
import com.tcs.mcspring.example.Item;

/**
 * The branches a request to the example cannot show, with the advice called as Spring calls it.
 */
public class CustomResponseEntityExceptionHandlerTests {

	/**
	 * It is built with new and has no Spring context, so these tests run as plain JUnit.
	 */
	private final CustomResponseEntityExceptionHandler handler = new CustomResponseEntityExceptionHandler();

	private List<String> errors(Exception ex) throws Exception {
		Object body = handler.handleException(ex, new ServletWebRequest(new MockHttpServletRequest())).getBody();
		return ((ErrorMessage) body).getErrors();
	}

	@Test
	public void globalErrorsFollowFieldErrors() throws Exception {
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(new Item(), "item");
		// The global error is added before the field error, yet the expected list puts the field
		// error first, so the output orders field errors before global ones; the global entry is
		// prefixed with the object name "item".
		result.reject("Mismatch", "name and quantity disagree");
		result.rejectValue("name", "NotEmpty", "may not be empty");
		List<String> expected = Arrays.asList("name, may not be empty", "item, name and quantity disagree");

		// The same binding result is wrapped in both exception types, so both handlers must format
		// errors the same way.
		MethodParameter parameter = new MethodParameter(ExampleController.class.getMethod("create", Item.class), 0);
		assertEquals(expected, errors(new MethodArgumentNotValidException(parameter, result)));
		assertEquals(expected, errors(new BindException(result)));
	}

	@Test
	public void rootCauseReplacesOwnMessage() throws Exception {
		IllegalStateException cause = new IllegalStateException("broken");
		List<String> expected = Arrays.asList("java.lang.IllegalStateException", "broken");

		// The expected list holds the cause's class and message, not the wrapper's own "binding
		// failed".
		assertEquals(expected, errors(new ServletRequestBindingException("binding failed", cause)));
		NoSuchRequestHandlingMethodException noSuchMethod = new NoSuchRequestHandlingMethodException("jump", ExampleController.class);
		// This exception's constructor takes no cause, so initCause attaches it afterwards.
		noSuchMethod.initCause(cause);
		assertEquals(expected, errors(noSuchMethod));
	}

	@Test
	public void typeMismatchOutsideAMethodArgumentNamesTheProperty() throws Exception {
		try {
			// BeanWrapperImpl cannot convert "abc" to int and throws a plain TypeMismatchException
			// naming the property "quantity".
			new BeanWrapperImpl(new Item()).setPropertyValue("quantity", "abc");
		} catch (TypeMismatchException ex) {
			assertEquals(Arrays.asList("java.lang.NumberFormatException", "For input string: \"abc\"", "Property Name:quantity", "Required Type:int"), errors(ex));
			return;
		}
		fail("quantity accepted abc");
	}
}
