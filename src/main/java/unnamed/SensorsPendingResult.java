/*
 * Base for pending calls on a zzbxe client, such as ReadGoalsOp, bound to zzbxe.API and a
 * GoogleApiClient.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzm;
import com.google.android.gms.internal.zzbxe;

abstract class SensorsPendingResult<R extends Result> extends zzm<R, zzbxe> {
    public SensorsPendingResult(GoogleApiClient googleApiClient) {
        super(zzbxe.API, googleApiClient);
    }
}
