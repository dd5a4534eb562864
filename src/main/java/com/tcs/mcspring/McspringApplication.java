package com.tcs.mcspring;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the service. Component scanning picks up the @ControllerAdvice in errorHandler, and
 * Spring MVC routes every controller's request failures through it.
 */
@SpringBootApplication
public class McspringApplication {

	public static void main(String[] args) {
		SpringApplication.run(McspringApplication.class, args);
	}
}
