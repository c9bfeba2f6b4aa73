// Stand-in for Google Play services (People): loading visible people yields an empty, successful result.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class People {
    public interface LoadPeopleResult extends Result {
    }

    People() {
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        final Status ok = new Status(0);
        return new PendingResult<LoadPeopleResult>(() -> ok);
    }
}
