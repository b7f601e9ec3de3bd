// Stand-in for the Cast module of Google Play services (com.google.android.gms.cast.framework),
// which can't load in this host: a Robolectric shadow under which there is no Cast context, as on
// a device without that module. FileManagerTest applies it.
package testsupport;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CastContext.class)
public class ShadowCastContext {

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        return null;
    }
}
