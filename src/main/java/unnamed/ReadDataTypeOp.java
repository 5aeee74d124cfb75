/*
 * Reads a data type by name: the name goes into a zzs request with a DataTypeResultCallback around
 * this operation and is sent through a zzbwy client's zzbyy object.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.zzs;
import com.google.android.gms.fitness.result.DataTypeResult;
import com.google.android.gms.internal.zzbwy;
import com.google.android.gms.internal.zzbyy;
import com.google.android.gms.internal.zzcae;

public final class ReadDataTypeOp extends DataTypeOperation {
    private String typeName;

    public ReadDataTypeOp(zzcae fitnessApi, GoogleApiClient client, String typeName) {
        super(client);
        this.typeName = typeName;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbwy) anyClient;
        // The callback sets the delivered DataTypeResult on this operation, while zzb covers the
        // Status-only case through DataTypeResult.zzaf.
        DataTypeResultCallback callback = new DataTypeResultCallback(this);
        ((zzbyy) gmsClient.zzalw()).zza(new zzs(this.typeName, callback));
    }

    @Override
    public final Result zzb(Status status) {
        return DataTypeResult.zzaf(status);
    }
}
