// Stand-in for the Facebook Android SDK (sign-in service): the session token, saved across starts.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    /**
     * Unlike the SDK's token, this one keeps no expiry date.
     */
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        FacebookSdk.preferencias().edit().putString("token", accessToken == null ? null : accessToken.token).commit();
    }

    static void cargar() {
        String token = FacebookSdk.preferencias().getString("token", null);
        current = token == null ? null : new AccessToken(token);
    }
}
