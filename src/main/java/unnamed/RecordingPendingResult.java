/*
 * Base for pending recording calls, binding each to zzbxp.API and a GoogleApiClient with zzbxp as
 * the client type parameter.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.internal.zzbxp;

abstract class RecordingPendingResult<R extends Result> extends zzm<R, zzbxp> {
    public RecordingPendingResult(GoogleApiClient googleApiClient) {
        super(zzbxp.API, googleApiClient);
    }
}
