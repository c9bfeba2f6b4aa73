/*
 * Passes instance ID token refreshes to Selrevo, which restarts token registration.
 */
package co.selrevo;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SelrevoInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Selrevo.onTokenRefresh();
    }
}
