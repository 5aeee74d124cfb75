/*
 * Hands each DataTypeResult it receives to the zzn it was built with; CreateDataTypeOp and
 * ReadDataTypeOp pass themselves in, so the result lands on the operation that sent the request.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zzn;
import com.google.android.gms.fitness.result.DataTypeResult;
import com.google.android.gms.internal.zzbyr;

final class DataTypeResultCallback extends zzbyr {
    private final zzn<DataTypeResult> pendingResult;

    DataTypeResultCallback(zzn<DataTypeResult> pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public final void zza(DataTypeResult result) {
        this.pendingResult.setResult(result);
    }
}
