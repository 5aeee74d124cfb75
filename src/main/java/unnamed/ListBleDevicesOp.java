/*
 * Lists Bluetooth LE devices: a zzah request carrying a BleDevicesResultCallback is sent through a
 * zzbws client, and the callback sets the BleDevicesResult on this operation.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.zzah;
import com.google.android.gms.fitness.result.BleDevicesResult;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;

public final class ListBleDevicesOp extends BleListOperation {
    public ListBleDevicesOp(zzbzw fitnessApi, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbws) anyClient;
        // This operation is the callback's zzn, so the result handed to the callback becomes this
        // operation's result.
        BleDevicesResultCallback callback = new BleDevicesResultCallback(this);
        ((zzbyw) gmsClient.zzalw()).zza(new zzah(callback));
    }

    @Override
    public final Result zzb(Status status) {
        return BleDevicesResult.zzae(status);
    }
}
