/*
 * Adds no fields or behaviour of its own; the public no-argument constructor is all it declares.
 */
package com.dranetro.ryder.data;

import java.io.Serializable;

/**
 * Base of the app's data objects. Serializable, so the fields of every subclass (BaseNetData's too)
 * travel with an object passed as a Serializable extra.
 */
public class MyData implements Serializable {

    public MyData() {
    }
}
