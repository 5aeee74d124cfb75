/*
 * Fixes the result type of recording calls to a plain Status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzbq;

abstract class RecordingStatusResult extends RecordingPendingResult {
    RecordingStatusResult(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    /**
     * isFailure is the negation of isSuccess() and goes to zzbq.checkArgument; afterwards the same
     * Status object is returned as the Result.
     */
    @Override
    public final Result zzb(Status status) {
        boolean isFailure;
        if (status.isSuccess()) {
            isFailure = false;
        } else {
            isFailure = true;
        }
        zzbq.checkArgument(isFailure);
        return status;
    }
}
