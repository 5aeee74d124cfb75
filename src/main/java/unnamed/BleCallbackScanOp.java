/*
 * Sends a Bluetooth LE request built from a caller's BleScanCallback through the connected fitness
 * client, so the request carries that callback and also a zzcbq that wraps this operation.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.BleScanCallback;
import com.google.android.gms.fitness.request.zzbh;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;
import com.google.android.gms.internal.zzcbq;

public final class BleCallbackScanOp extends FitnessOperation {
    private BleScanCallback callback;

    public BleCallbackScanOp(zzbzw fitnessApi, GoogleApiClient client, BleScanCallback callback) {
        super(client);
        this.callback = callback;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbws) anyClient;
        // Two callbacks travel in zzbh: the caller's BleScanCallback and this zzcbq, which is
        // built around the operation itself.
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyw) gmsClient.zzalw()).zza(new zzbh(this.callback, resultCallback));
    }
}
