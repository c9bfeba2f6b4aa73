// Stand-in for the Firebase client (FirebaseError): why a read was refused; the in-memory tree never refuses one.
package com.firebase.client;

public class FirebaseError {
    private final String message;

    public FirebaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
