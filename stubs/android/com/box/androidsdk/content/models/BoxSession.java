// Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served to this build.
// authenticate(..) shows no login screen and makes no network call: it makes an access and a
// refresh token itself (random UUIDs), keeps them as the session's auth info and hands them to
// the auth listener the app registered, as the real session does once the user has signed in.
// The client id, secret and redirect URL are taken as the real constructor takes them, and unused.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;

import java.util.UUID;

public class BoxSession {

    private BoxAuthentication.AuthListener sessionAuthListener;
    private BoxAuthentication.BoxAuthenticationInfo mAuthInfo;

    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.sessionAuthListener = listener;
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return mAuthInfo;
    }

    public void authenticate(Context context) {
        if (context != null) {
            BoxConfig.APPLICATION_CONTEXT = context.getApplicationContext();
        }
        BoxAuthentication.BoxAuthenticationInfo info = new BoxAuthentication.BoxAuthenticationInfo();
        info.setAccessToken(UUID.randomUUID().toString());
        info.setRefreshToken(UUID.randomUUID().toString());
        mAuthInfo = info;
        if (sessionAuthListener != null) {
            sessionAuthListener.onAuthCreated(info);
        }
    }
}
