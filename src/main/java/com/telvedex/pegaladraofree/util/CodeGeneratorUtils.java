/*
 * Builds numeric codes from one shared SecureRandom, one uniform digit from 0 to 9 per position; a
 * length of 0 gives "".
 */
package com.telvedex.pegaladraofree.util;

import java.security.SecureRandom;

public class CodeGeneratorUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @return length random decimal digits, leading zeros included
	 */
	public static String generateNumericString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
