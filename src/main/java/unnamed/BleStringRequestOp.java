/*
 * Sends a zzbl request built from one identifier string through the connected fitness client, with
 * a zzcbq around this operation so the call is tied to it.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.zzbl;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;
import com.google.android.gms.internal.zzcbq;

public final class BleStringRequestOp extends FitnessOperation {
    private String identifier;

    public BleStringRequestOp(zzbzw fitnessApi, GoogleApiClient client, String identifier) {
        super(client);
        this.identifier = identifier;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        // Same cast-and-send path as the other Bluetooth LE operations: zzbws client, zzbyw object
        // from zzalw(), zzcbq callback.
        zzd gmsClient = (zzbws) anyClient;
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyw) gmsClient.zzalw()).zza(new zzbl(this.identifier, resultCallback));
    }
}
