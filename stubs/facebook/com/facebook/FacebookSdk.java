// Stand-in for the Facebook Android SDK (sign-in service): keeps the app's context and the saved session.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.cargar();
    }

    static SharedPreferences preferencias() {
        return applicationContext.getSharedPreferences("com.facebook.stub.sesion", Context.MODE_PRIVATE);
    }
}
