/*
 * Forwards a BleDevicesResult into the zzn it was built with; ListBleDevicesOp passes itself as
 * that zzn.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zzn;
import com.google.android.gms.fitness.result.BleDevicesResult;
import com.google.android.gms.internal.zzcbv;

final class BleDevicesResultCallback extends zzcbv {
    private final zzn<BleDevicesResult> pendingResult;

    BleDevicesResultCallback(zzn<BleDevicesResult> pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public final void zza(BleDevicesResult result) {
        this.pendingResult.setResult(result);
    }
}
