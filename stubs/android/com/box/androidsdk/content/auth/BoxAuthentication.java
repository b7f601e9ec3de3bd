// Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served to this build.
// It declares only the auth listener the dashboard registers on a BoxSession and the token pair
// (access and refresh token) a session hands back; nothing here talks to Box.
package com.box.androidsdk.content.auth;

public class BoxAuthentication {

    /** Told about the session's sign-in; the stand-in session only ever calls onAuthCreated. */
    public interface AuthListener {

        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);
    }

    /** The tokens of a signed-in session. */
    public static class BoxAuthenticationInfo {

        private String accessToken;
        private String refreshToken;

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
