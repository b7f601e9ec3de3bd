package testsupport;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Cast module of Google Play services, which can't load in this host: there is no
 * Cast context, as on a device without that module.
 */
@Implements(CastContext.class)
public class ShadowCastContext {

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        return null;
    }
}
