package com.tcs.mcspring.example;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * The example's bean, bound both from a JSON body and from query parameters, with one constraint
 * on each field.
 */
public class Item {

	@NotEmpty
	private String name;

	@Min(1)
	private int quantity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
