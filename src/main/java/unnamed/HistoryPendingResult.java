/*
 * Ties pending history calls to zzbxj.API and a GoogleApiClient, with zzbxj as the client type
 * parameter.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.internal.zzbxj;

abstract class HistoryPendingResult<R extends Result> extends zzm<R, zzbxj> {
    public HistoryPendingResult(GoogleApiClient googleApiClient) {
        super(zzbxj.API, googleApiClient);
    }
}
