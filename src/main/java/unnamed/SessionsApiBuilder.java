/*
 * Supplies a factory that builds a zzbxv client from the Google API client framework's connection
 * inputs; SessionsPendingResult types its calls against that class.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.internal.zzbxv;

public final class SessionsApiBuilder extends Api.zza {
    private SessionsApiBuilder() {
    }

    // The tag argument is unused; it only opens the private constructor to other classes.
    public SessionsApiBuilder(SessionsBuilderAccess access) {
        this();
    }

    /**
     * apiOptions is ignored; each call returns a new zzbxv built from the remaining inputs plus a
     * trailing null.
     */
    @Override
    public final Api.zze zza(Context context, Looper looper, zzr clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new zzbxv(context, looper, clientSettings, callbacks, connectionFailedListener, null);
    }
}
