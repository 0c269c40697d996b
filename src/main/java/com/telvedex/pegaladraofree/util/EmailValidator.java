package com.telvedex.pegaladraofree.util;

import java.util.regex.Pattern;

public class EmailValidator {

	/** A local part, "@", then dot-separated domain labels ending in a top-level domain of 2+ letters. */
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

	public boolean validate(String email) {
		return EMAIL.matcher(email).matches();
	}
}
