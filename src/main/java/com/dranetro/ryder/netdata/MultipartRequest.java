/*
 * Declares an empty class with no fields or methods.
 */
package com.dranetro.ryder.netdata;

public class MultipartRequest {
}
