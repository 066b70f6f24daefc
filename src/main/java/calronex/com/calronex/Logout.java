package calronex.com.calronex;

import android.content.Context;

import com.facebook.login.LoginManager;

/**
 * Cierra la sesion: borra las preferencias de la app y la sesion de Facebook.
 */
public class Logout {

    Context context;

    public Logout(Context context) {
        this.context = context;
    }

    public void CierraSesion() {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
        sharedPreferencesHelper.removeAllPreferences(context.getResources().getString(R.string.pref_key_name_global));
        LoginManager.getInstance().logOut();
    }
}
