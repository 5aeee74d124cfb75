/*
 * Base for pending sessions calls, bound to zzbxv.API and a GoogleApiClient, with zzbxv as the
 * client type parameter.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.internal.zzbxv;

abstract class SessionsPendingResult<R extends Result> extends zzm<R, zzbxv> {
    public SessionsPendingResult(GoogleApiClient googleApiClient) {
        super(zzbxv.API, googleApiClient);
    }
}
