/*
 * Holds the content provider authority, database file name and schema version.
 */
package com.selmetix.db.provider;

public class Constants {

	public static final String AUTHORITY = "com.selmetix.iwindInvestor.provider";

	public static final String DB_NAME = "WindInvestor.db";

	public static final int DB_VERSION = 3;
}
