/*
 * Entry screen that signs the user in with Facebook and then hands off to ProgramaActivity. The
 * SDK is initialised first, and when a current access token already exists the screen jumps
 * straight to the programs and closes. Otherwise a login callback is registered, and the button
 * asks for the public_profile and email read permissions. The login result comes back through
 * onActivityResult, which forwards it to the callback manager. On success a Graph "me" request
 * fetches the name and email, stores both in the global preference file, and opens the programs; a
 * failure there logs the user out again.
 */
package calronex.com.calronex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Inicio de la app: inicio de sesion con Facebook. Con una sesion abierta pasa directo a los programas.
 */
public class LoginActivty extends ActionBarActivity {

    ActionBar actionbar;
    Button btnLogin;
    CallbackManager callbackManager;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before AccessToken or LoginManager are used below; the token check depends on
        // the SDK being initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.app_name));

        // An existing session skips the login UI entirely; the return keeps the callback and
        // button from being wired, since the activity finishes inside abrirProgramas.
        if (AccessToken.getCurrentAccessToken() != null) {
            abrirProgramas();
            return;
        }

        // Created before any login can start, because onActivityResult passes the Facebook result
        // to this manager, and that is what triggers onSuccess, onCancel or onError.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                obtenerPerfil(loginResult.getAccessToken());
            }

            // A cancelled login leaves the user on this screen without any message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivty.this, getString(R.string.s_error_inicio_sesion), Toast.LENGTH_SHORT).show();
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLoginFacebook);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user may still withhold email, which is why the profile step reads it with
                // optString.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivty.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback registered in onCreate would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Guarda el nombre y el correo del perfil de Facebook y abre los programas.
    private void obtenerPerfil(AccessToken accessToken) {
        Bundle parameters = new Bundle();
        // Only the name and email fields are requested from the "me" node.
        parameters.putString("fields", "name,email");
        new GraphRequest(accessToken, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                JSONObject perfil = response.getJSONObject();
                try {
                    String preferencias = getString(R.string.pref_key_name_global);
                    // The name is mandatory: getString throws when it is absent and the catch
                    // undoes the login. Email uses optString, which returns an empty string when
                    // missing, so a profile without email still succeeds. Both are saved as STRING
                    // preferences in the file named by pref_key_name_global, the same file Logout
                    // clears.
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getString(R.string.preferencia_nombre), perfil.getString("name")), preferencias);
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getString(R.string.preferencia_email), perfil.optString("email")), preferencias);
                    abrirProgramas();
                } catch (Exception e) {
                    // Logging out here matters because onCreate skips straight to the programs
                    // whenever a token exists; keeping the token would bypass login next time
                    // without a saved profile.
                    LoginManager.getInstance().logOut();
                    Toast.makeText(LoginActivty.this, getString(R.string.s_error_inicio_sesion), Toast.LENGTH_SHORT).show();
                }
            }
        }).executeAsync();
    }

    private void abrirProgramas() {
        startActivity(new Intent(this, ProgramaActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the programs does
        // not return here.
        finish();
    }
}
