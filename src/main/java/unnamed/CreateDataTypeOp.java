/*
 * Asks the data-type service to create a data type: the stored DataTypeCreateRequest is rebuilt
 * with a DataTypeResultCallback around this operation and sent through a zzbwy client's zzbyy
 * object.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataTypeResult;
import com.google.android.gms.internal.zzbwy;
import com.google.android.gms.internal.zzbyy;
import com.google.android.gms.internal.zzcae;

public final class CreateDataTypeOp extends DataTypeOperation {
    private DataTypeCreateRequest createRequest;

    public CreateDataTypeOp(zzcae fitnessApi, GoogleApiClient client, DataTypeCreateRequest createRequest) {
        super(client);
        this.createRequest = createRequest;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbwy) anyClient;
        // The callback holds this operation as its zzn, so a DataTypeResult passed to the
        // callback's zza becomes this operation's result.
        DataTypeResultCallback callback = new DataTypeResultCallback(this);
        ((zzbyy) gmsClient.zzalw()).zza(new DataTypeCreateRequest(this.createRequest, callback));
    }

    /**
     * Unlike the zzcbq-based operations, a bare Status is not returned as is but wrapped into a
     * DataTypeResult.
     */
    @Override
    public final Result zzb(Status status) {
        return DataTypeResult.zzaf(status);
    }
}
