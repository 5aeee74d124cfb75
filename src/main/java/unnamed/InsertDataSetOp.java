/*
 * Inserts a DataSet into history: the set and a replace flag are packed into a zzk with a zzcbq
 * around this operation and sent through a zzbxj client's zzbzc object.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.zzk;
import com.google.android.gms.internal.zzbxj;
import com.google.android.gms.internal.zzbzc;
import com.google.android.gms.internal.zzcam;
import com.google.android.gms.internal.zzcbq;

public final class InsertDataSetOp extends HistoryStatusResult {
    /**
     * Goes into zzk as its third argument, after the callback, so constructing with true sends
     * true there.
     */
    private boolean replaceExisting;
    private DataSet dataSet;

    public InsertDataSetOp(zzcam fitnessApi, GoogleApiClient client, DataSet dataSet, boolean replaceExisting) {
        super(client);
        this.dataSet = dataSet;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbxj) anyClient;
        zzcbq resultCallback = new zzcbq(this);
        ((zzbzc) gmsClient.zzalw()).zza(new zzk(this.dataSet, resultCallback, this.replaceExisting));
    }
}
