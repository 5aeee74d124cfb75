/*
 * Sends a zzaa data-type request through a zzbwy client, whose only content is a zzcbq around this
 * operation.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.zzaa;
import com.google.android.gms.internal.zzbwy;
import com.google.android.gms.internal.zzbyy;
import com.google.android.gms.internal.zzcae;
import com.google.android.gms.internal.zzcbq;

public final class ListDataTypesOp extends DataTypeListOperation {
    public ListDataTypesOp(zzcae fitnessApi, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbwy) anyClient;
        // Unlike the other data-type operations, the reply path here is a zzcbq rather than a
        // DataTypeResultCallback.
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyy) gmsClient.zzalw()).zza(new zzaa(resultCallback));
    }
}
