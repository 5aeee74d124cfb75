/*
 * Sends a Bluetooth LE request for a known BleDevice through the connected fitness client, passing
 * both the device's address and the device itself, and ties the call to this operation through a
 * zzcbq.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.request.zze;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;
import com.google.android.gms.internal.zzcbq;

public final class BleDeviceScanOp extends FitnessOperation {
    private BleDevice device;

    public BleDeviceScanOp(zzbzw fitnessApi, GoogleApiClient client, BleDevice device) {
        super(client);
        this.device = device;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbws) anyClient;
        // device.getAddress() is read at send time, so a null device throws NullPointerException
        // here rather than in the constructor.
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyw) gmsClient.zzalw()).zza(new zze(this.device.getAddress(), this.device, resultCallback));
    }
}
