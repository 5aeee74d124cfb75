/*
 * Sets the sessions result type to a plain Status, with the check split out so subclasses can
 * reuse it.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzbq;

abstract class SessionsStatusResult extends SessionsPendingResult {
    SessionsStatusResult(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    /**
     * Gives zzbq.checkArgument the negation of isSuccess() and returns the Status unchanged.
     */
    protected Status checkFailure(Status status) {
        boolean isFailure;
        if (status.isSuccess()) {
            isFailure = false;
        } else {
            isFailure = true;
        }
        zzbq.checkArgument(isFailure);
        return status;
    }

    /**
     * Not final, unlike the other status bases, so a subclass may override it yet still call
     * checkFailure.
     */
    @Override
    public Result zzb(Status status) {
        return checkFailure(status);
    }
}
