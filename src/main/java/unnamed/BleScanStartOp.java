/*
 * Starts a Bluetooth LE scan by rebuilding the caller's StartBleScanRequest together with a zzcbq
 * around this operation and handing it to the connected fitness client.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.StartBleScanRequest;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;
import com.google.android.gms.internal.zzcbq;

public final class BleScanStartOp extends FitnessOperation {
    private StartBleScanRequest request;

    public BleScanStartOp(zzbzw fitnessApi, GoogleApiClient client, StartBleScanRequest request) {
        super(client);
        this.request = request;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbws) anyClient;
        // The stored request is not sent as is; a new StartBleScanRequest is made from it plus the
        // callback.
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyw) gmsClient.zzalw()).zza(new StartBleScanRequest(this.request, resultCallback));
    }
}
