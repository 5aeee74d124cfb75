/*
 * Passes each GoalsResult it receives to the ReadGoalsOp that created it, through that operation's
 * setResult.
 */
package unnamed;

import com.google.android.gms.fitness.result.GoalsResult;
import com.google.android.gms.internal.zzbyu;

final class GoalsResultCallback extends zzbyu {
    private ReadGoalsOp owner;

    GoalsResultCallback(ReadGoalsOp owner) {
        this.owner = owner;
    }

    @Override
    public final void zza(GoalsResult result) {
        this.owner.setResult(result);
    }
}
