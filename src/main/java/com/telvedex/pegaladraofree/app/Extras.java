/*
 * Constant values used to request and pass a lock type: an intent extra key, a request code and
 * the two lock-type values.
 */
package com.telvedex.pegaladraofree.app;

public class Extras
{

	public static final boolean DEBUG = true;

	public static final int REQUEST_CODE_LOCK_TYPE = 3;

	public static final int LOCK_PATTERN = 1;

	public static final int LOCK_PASSWORD = 2;

	public static final String EXTRA_LOCK_TYPE = "EXTRA_LOCK_TYPE";

}
