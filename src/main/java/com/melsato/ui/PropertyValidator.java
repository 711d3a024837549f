package com.melsato.ui;

import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationResult;

/**
 * Template class for performing simple operations related to
 * Jgoodies validation mechanisms.
 */
public abstract class PropertyValidator<PropertyValueType>
							implements Validatable {

	/**
	 * Holds the most recent value passed to validate(value). It stays set after the call.
	 */
	protected PropertyValueType value;

	/**
	 * Set the value to be validated, then validate the value.
	 * 
	 * @param value - value to be validated.
	 * @return - validation results.
	 */
	public ValidationResult validate(final PropertyValueType value) {
		// Stored first so the abstract validate() can read it.
		this.value = value;

		return validate();
	}

	/**
	 * Validate the stored property.
	 * 
	 * @return - validation results.
	 */
	public abstract ValidationResult validate();

}
