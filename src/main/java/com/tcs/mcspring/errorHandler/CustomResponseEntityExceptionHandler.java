/*
 * Turns the standard Spring MVC request-handling exceptions into response bodies built as
 * ErrorMessage objects. The inherited exception-handler method maps each exception type to a
 * status and headers and then calls the matching handler override here. Each override pulls
 * details out of its exception, such as binding errors, media types, parameter names or the
 * underlying cause, and returns them with the status and headers it was given, unchanged.
 * Base-class handlers that are not overridden end in handleExceptionInternal, which builds the
 * same kind of body. The handlers keep no state, so the order of calls does not matter.
 */
package com.tcs.mcspring.errorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Registered as advice for every controller, so the inherited handler method catches these MVC
 * exceptions from any of them and dispatches to the overrides below.
 */
@ControllerAdvice
public class CustomResponseEntityExceptionHandler extends ResponseEntityExceptionHandler {
	
	/**
	 * Matches the base hook's signature, so it replaces it for every base handler not overridden
	 * here. When ex wraps a cause, the body names the cause's class and message. For example, an
	 * exception wrapping an IOException reports java.io.IOException and that exception's text.
	 * With no cause, only ex's own message is used, and it may be null.
	 */
	protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers, HttpStatus status, WebRequest request){
		
		ErrorMessage errorMessage=null;
		Throwable cause = ex.getCause();
		
		if (cause != null) {
		    String exceptionName = cause.getClass().getName();
		    String message = cause.getMessage();
		     errorMessage = new ErrorMessage(exceptionName, message);
		} else {
		    errorMessage = new ErrorMessage(ex.getMessage());
		}
		
		return new ResponseEntity(errorMessage, headers, status);
	}
	@Override
	protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException methodArgException, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		// Field errors come first, then object-level errors, each formatted as "name, default
		// message". A rejected field email with message "must not be blank" becomes "email, must
		// not be blank".
		List<FieldError> listFieldErrors = methodArgException.getBindingResult().getFieldErrors();
		
		List<ObjectError> listGlobalErrors = methodArgException.getBindingResult().getGlobalErrors();
		
		// Sized to the combined count so the list never grows while filling. A binding result with
		// no errors yields an empty list.
		List<String> listErrors = new ArrayList<String>(listFieldErrors.size()+ listGlobalErrors.size());
		
		String error;
		for(FieldError fieldError: listFieldErrors) {
			error = fieldError.getField()+", "+fieldError.getDefaultMessage();
			listErrors.add(error);
		}
		
		for(ObjectError objectError: listGlobalErrors) {
			// Global errors have no field, so the bound object's name stands in front of the
			// message.
			error = objectError.getObjectName()+", "+objectError.getDefaultMessage();
			listErrors.add(error);
		}
		
		ErrorMessage errorMessage = new ErrorMessage(listErrors);
		
		return new ResponseEntity(errorMessage, httpHeaders, httpStatus);
	}
	
	@Override
	protected ResponseEntity<Object> handleConversionNotSupported(ConversionNotSupportedException conversionException, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		ErrorMessage errorMessage=null;
		
		// getMostSpecificCause returns the innermost cause, or the exception itself when nothing
		// is nested. With no nested cause, the body therefore carries the exception's own class
		// name and message.
		Throwable mostSpecificCause = conversionException.getMostSpecificCause();
		
		if (mostSpecificCause != null) {
		    String exceptionName = mostSpecificCause.getClass().getName();
		    String message = mostSpecificCause.getMessage();
		     errorMessage = new ErrorMessage(exceptionName, message);
		} else {
		    errorMessage = new ErrorMessage(conversionException.getMessage());
		}
		
		return new ResponseEntity<Object>(errorMessage, httpHeaders, httpStatus);
	}
	
	@Override
	protected ResponseEntity<Object> handleBindException(BindException bindException, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		// Builds the same "name, message" list as handleMethodArgumentNotValid, field errors
		// before global ones. A change to the format in one should be mirrored in the other to
		// keep responses consistent.
		List<FieldError> listFieldErrors = bindException.getBindingResult().getFieldErrors();
		
		List<ObjectError> listGlobalErrors = bindException.getBindingResult().getGlobalErrors();
		
		List<String> listErrors = new ArrayList<String>(listFieldErrors.size()+ listGlobalErrors.size());
		
		String error;
		for(FieldError fieldError: listFieldErrors) {
			error = fieldError.getField()+", "+fieldError.getDefaultMessage();
			listErrors.add(error);
		}
		
		for(ObjectError objectError: listGlobalErrors) {
			error = objectError.getObjectName()+", "+objectError.getDefaultMessage();
			listErrors.add(error);
		}
		
		ErrorMessage errorMessage = new ErrorMessage(listErrors);
		
		return new ResponseEntity<Object>(errorMessage, httpHeaders, httpStatus);
	}


	@Override
	protected ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex,
			HttpHeaders headers, HttpStatus status, WebRequest request) {

		// MediaType.toString joins the list with commas, e.g. "Supported content types:
		// application/json, application/xml".
		String supported = "Supported content types: " + MediaType.toString(ex.getSupportedMediaTypes());
		ErrorMessage errorMessage = new ErrorMessage(supported);
		
		return new ResponseEntity(errorMessage, headers, status);
	}

	
	@Override
	protected ResponseEntity<Object> handleHttpMessageNotWritable(HttpMessageNotWritableException ex, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		ErrorMessage errMessage = null;
		
		// Reports the innermost cause, or the exception itself, so a serialization failure deep
		// inside a converter surfaces by its own class name.
		Throwable mostSpecificCause = ex.getMostSpecificCause();
		
		if(mostSpecificCause != null) {
			String exceptionName = mostSpecificCause.getClass().getName();
			String exceptionMessage = mostSpecificCause.getMessage();
			errMessage = new ErrorMessage(exceptionName, exceptionMessage);
		}else {
			errMessage = new ErrorMessage(ex.getMessage());
		}
		
		return new ResponseEntity(errMessage, httpHeaders, httpStatus);
	}
	
	@Override
	protected ResponseEntity<Object> handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		String requestedMethodType = "Requested Method Type: " + ex.getMethod();
		String[] supportedHttpMethods = ex.getSupportedMethods();
		
		// Order is fixed: the requested method, then a label line, then one entry per supported
		// method. A DELETE against a GET/POST endpoint gives ["Requested Method Type: DELETE",
		// "Supported HTTP Methods", "GET", "POST"].
		List<String> listErrors = new ArrayList<String>();
		
		listErrors.add(requestedMethodType);
		listErrors.add("Supported HTTP Methods");
		listErrors.addAll(Arrays.asList(supportedHttpMethods));
		
		ErrorMessage errorMessage = new ErrorMessage(listErrors);
		
		return new ResponseEntity(errorMessage, headers, status);
	}

	@Override
	protected ResponseEntity<Object> handleMissingPathVariable(MissingPathVariableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		String missingPathVariable = "Missing Path Variable: "+ ex.getVariableName();
		ErrorMessage errorMessage = new ErrorMessage(missingPathVariable);
		
		return new ResponseEntity(errorMessage, headers, status);
	}
	
	@Override
	protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// Only the missing parameter's name is reported, not its expected type.
		String missingRequestParameter = "Missing Request Parameter: " + ex.getParameterName();
		ErrorMessage errorMessage = new ErrorMessage(missingRequestParameter);
		
		return new ResponseEntity(errorMessage, headers, status);
	}

	@Override
	protected ResponseEntity<Object> handleMissingServletRequestPart(MissingServletRequestPartException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		String missingRequestPartName = "Missing Request PartName: "+ ex.getRequestPartName();
		ErrorMessage errorMessage = new ErrorMessage(missingRequestPartName);
		
		return new ResponseEntity(errorMessage, headers, status);
	}

	@Override
	protected ResponseEntity<Object> handleNoHandlerFoundException(NoHandlerFoundException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// Each detail becomes its own string in the body. The headers part is the request's
		// headers, rendered by their toString, not the response headers passed in.
		String httpMethod = "HTTP method: "+ ex.getHttpMethod();
		String requestHeader = "Request Header: " + ex.getHeaders(); 
		String requestURL = "Requested URL: " + ex.getRequestURL();
		
		ErrorMessage errorMessage = new ErrorMessage(httpMethod, requestHeader,requestURL);
		return new ResponseEntity(errorMessage, headers, status);
	}

	@Override
	protected ResponseEntity<Object> handleServletRequestBindingException(ServletRequestBindingException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		ErrorMessage errorMessage=null;
		
		// getRootCause is null when no cause was supplied, in which case the exception's own
		// message is used instead.
		Throwable mostSpecificCause = ex.getRootCause();
		
		if (mostSpecificCause != null) {
		    String exceptionName = mostSpecificCause.getClass().getName();
		    String message = mostSpecificCause.getMessage();
		    errorMessage = new ErrorMessage(exceptionName, message);
		} else {
		    errorMessage = new ErrorMessage(ex.getMessage());
		}
		return new ResponseEntity(errorMessage, headers, status);
	}

	@Override
	protected ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		ErrorMessage errorMessage=null;
		
		Throwable mostSpecificCause = ex.getMostSpecificCause();
		
		// A MethodArgumentTypeMismatchException names its method parameter; any other
		// TypeMismatchException names the bean property it failed to set.
		String propertyName = "Property Name:" + (ex instanceof MethodArgumentTypeMismatchException ? ((MethodArgumentTypeMismatchException) ex).getName() : ex.getPropertyName());
		String requiredType = "Required Type:" + ex.getRequiredType();
		
		// The two branches differ in argument count: four strings when a cause exists (class,
		// message, property, type), three otherwise (message, property, type).
		if (mostSpecificCause != null) {
		    String exceptionName = mostSpecificCause.getClass().getName();
		    String message = mostSpecificCause.getMessage();
		    errorMessage = new ErrorMessage(exceptionName, message, propertyName, requiredType);
		} else {
		    errorMessage = new ErrorMessage(ex.getMessage(),propertyName, requiredType);
		}
		return new ResponseEntity(errorMessage, headers, status);
	}
	
	@Override
	protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		// A text/plain body sent to a JSON-only endpoint gives "Unsupported content type:
		// text/plain" alongside the supported list.
		String unsupportedContent = "Unsupported content type: " + ex.getContentType();
	    String supportedContent = "Supported content types: " + MediaType.toString(ex.getSupportedMediaTypes());
	    ErrorMessage errMessage = new ErrorMessage(unsupportedContent, supportedContent);
	    return new ResponseEntity<Object>(errMessage, httpHeaders, httpStatus);
	}
	
	@Override
	protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex, HttpHeaders httpHeaders, HttpStatus httpStatus, WebRequest webRequest) {
		
		ErrorMessage errMessage = null;
		
		// For unparseable input this is typically the parser's own exception, so its class and
		// message describe where the body could not be read.
		Throwable mostSpecificCause = ex.getMostSpecificCause();
		
		if(mostSpecificCause != null) {
			String exceptionName = mostSpecificCause.getClass().getName();
		    String exceptionMessage = mostSpecificCause.getMessage();
		     errMessage = new ErrorMessage(exceptionName, exceptionMessage);
		}else {
			errMessage = new ErrorMessage(ex.getMessage());
		}
		return new ResponseEntity(errMessage, httpHeaders, httpStatus);
	}
	
	@Override
	protected ResponseEntity<Object> handleNoSuchRequestHandlingMethod(NoSuchRequestHandlingMethodException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		ErrorMessage errorMessage = null;
		
		Throwable mostSpecificCause = ex.getRootCause();
		
		// Built before the branch but reported only when there is no root cause. When a root cause
		// exists, the body holds only that cause's class and message.
		String methodName = "No Such Request Handeling Method: "+ex.getMethodName();
		
		if (mostSpecificCause != null) {
		    String exceptionName = mostSpecificCause.getClass().getName();
		    String message = mostSpecificCause.getMessage();
		    errorMessage = new ErrorMessage(exceptionName, message);
		} else {
		    errorMessage = new ErrorMessage(methodName,ex.getMessage());
		}
		
		return new ResponseEntity(errorMessage, headers, status);
	}
}
