/*
 * Sends a Bluetooth LE request keyed only by an address string through the connected fitness
 * client, and ties the call to this operation through a zzcbq.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.fitness.request.zze;
import com.google.android.gms.internal.zzbws;
import com.google.android.gms.internal.zzbyw;
import com.google.android.gms.internal.zzbzw;
import com.google.android.gms.internal.zzcbq;

public final class BleAddressScanOp extends FitnessOperation {
    private String address;

    public BleAddressScanOp(zzbzw fitnessApi, GoogleApiClient client, String address) {
        super(client);
        this.address = address;
    }

    @Override
    public final void zza(Api.zzb anyClient) {
        zzd gmsClient = (zzbws) anyClient;
        // zze gets the address and null for the device slot, unlike BleDeviceScanOp, which fills
        // both.
        zzcbq resultCallback = new zzcbq(this);
        ((zzbyw) gmsClient.zzalw()).zza(new zze(this.address, null, resultCallback));
    }
}
