/*
 * Declares a class holding only a private log tag constant.
 */
package com.dranetro.ryder.netdata;

public class MyMultipartRequest {

    private static final String TAG = "RYA:MyMultipartRequest";
}
