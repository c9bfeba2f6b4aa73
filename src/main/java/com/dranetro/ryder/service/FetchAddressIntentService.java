/*
 * Declares an empty class in the service package with no members.
 */
package com.dranetro.ryder.service;

public class FetchAddressIntentService {}
