// Stand-in for the Facebook SDK's GraphRequest: nothing leaves the machine; executeAsync logs
// the request, keeps its path and parameters (lastGraphPath, lastParameters) and later, on the
// main thread, tells the callback it completed.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.TreeSet;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    /** The path and parameters of the last request executed. */
    public static String lastGraphPath;
    public static Bundle lastParameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath,
            JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i("GraphRequest", "POST " + graphPath + " " + new TreeSet<String>(parameters.keySet()) + " " + accessToken);
        lastGraphPath = graphPath;
        lastParameters = parameters;
        final GraphResponse response = new GraphResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
