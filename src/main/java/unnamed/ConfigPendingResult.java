/*
 * Base for pending calls that run on a zzbyb client, binding each to zzbyb.API and the caller's
 * GoogleApiClient.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.internal.zzbyb;

abstract class ConfigPendingResult<R extends Result> extends zzm<R, zzbyb> {
    public ConfigPendingResult(GoogleApiClient googleApiClient) {
        super(zzbyb.API, googleApiClient);
    }
}
