// Stand-in for the Facebook SDK's ShareDialog: as on a phone, photo content (the only content
// here) can show only when the Facebook app is installed; a show posts nothing anywhere and
// reports success, later on the main thread, to the callback registered with its
// CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static Context context;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        context = activity;
    }

    /** Asks the package manager of the activity the last dialog was made with. */
    public static boolean canShow(Class<?> contentType) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "shared " + content);
        final FacebookCallback<Sharer.Result> listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
