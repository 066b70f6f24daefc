// Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): signing in grants a new token at once.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Grants a random token at once and ignores the activity and the permissions. The SDK shows a
     * sign-in screen and reports through onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(accessToken);
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
