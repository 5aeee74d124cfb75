/*
 * Deletes history data: the caller's DataDeleteRequest is rebuilt with a zzcbq around this
 * operation and sent through a zzbxj client, the client type the History builders create.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.internal.zzbxj;
import com.google.android.gms.internal.zzbzc;
import com.google.android.gms.internal.zzcam;
import com.google.android.gms.internal.zzcbq;

/**
 * Result mapping comes from HistoryStatusResult, so a plain Status is this operation's result
 * type.
 */
public final class DeleteDataOp extends HistoryStatusResult {
    private DataDeleteRequest deleteRequest;

    public DeleteDataOp(zzcam fitnessApi, GoogleApiClient client, DataDeleteRequest deleteRequest) {
        super(client);
        this.deleteRequest = deleteRequest;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbxj) anyClient;
        zzcbq resultCallback = new zzcbq(this);
        ((zzbzc) gmsClient.zzalw()).zza(new DataDeleteRequest(this.deleteRequest, resultCallback));
    }
}
