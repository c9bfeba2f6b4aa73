// Stand-in for the Firebase client (ValueEventListener): told the value at a path and each change of it.
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
