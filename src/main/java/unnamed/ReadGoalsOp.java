/*
 * Reads goals: the stored GoalsReadRequest is rebuilt with a GoalsResultCallback and sent through
 * a zzbxe client, the type the Sensors builders create, and the callback sets the GoalsResult
 * here.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.fitness.result.GoalsResult;
import com.google.android.gms.internal.zzbxe;
import com.google.android.gms.internal.zzbza;
import com.google.android.gms.internal.zzcaj;

import java.util.Collections;

public final class ReadGoalsOp extends SensorsPendingResult {
    private GoalsReadRequest request;

    public ReadGoalsOp(zzcaj fitnessApi, GoogleApiClient client, GoalsReadRequest request) {
        super(client);
        this.request = request;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbxe) anyClient;
        GoalsResultCallback callback = new GoalsResultCallback(this);
        ((zzbza) gmsClient.zzalw()).zza(new GoalsReadRequest(this.request, callback));
    }

    /**
     * For a bare Status, builds a GoalsResult with that status and an empty goal list from
     * Collections.emptyList(), which is immutable.
     */
    @Override
    public final Result zzb(Status status) {
        return new GoalsResult(status, Collections.emptyList());
    }
}
