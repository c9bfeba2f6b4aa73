/*
 * Holds plain string names used as keys for posted request parameters, such as name, email, mobile
 * number, password and password confirmation, with no logic.
 */
package com.dranetro.ryder.utils;

public class PostParam {

	public static final String SCREEN_NAME = "screen_name";
	public static final String NAME = "name";
	public static final String GENDER = "gender";
	public static final String DATE_OF_BIRTH = "date_of_birth";
	public static final String MOBILE_NUMBER = "mobile_number";
	public static final String CODE = "code";
	public static final String EMAIL = "email";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_CONFIRMATION = "password_confirmation";
}
