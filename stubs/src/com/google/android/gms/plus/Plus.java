// Stand-in for Google Play services (Plus): entry point of the People API.
package com.google.android.gms.plus;

public final class Plus {
    public static final People PeopleApi = new People();

    private Plus() {
    }
}
