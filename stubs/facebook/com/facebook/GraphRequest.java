// Stand-in for the Facebook Android SDK: a Graph API GET over https to graph.facebook.com, answered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored and the request is always a GET, unlike the SDK, which sends the
     * method it is given.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final GraphResponse response = new GraphResponse(ejecutar());
                main.post(new Runnable() {
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private JSONObject ejecutar() {
        try {
            StringBuilder url = new StringBuilder("https://graph.facebook.com/").append(graphPath.replaceFirst("^/+", "")).append('?');
            if (accessToken != null) {
                url.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            for (String key : parameters.keySet()) {
                url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // An error answer becomes a null JSON object with no error detail, unlike the SDK,
            // whose response carries a FacebookRequestError.
            return connection.getResponseCode() < 400 ? new JSONObject(body.toString("UTF-8")) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
