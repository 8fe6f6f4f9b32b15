/*
 * Logs each call, then starts the activity unless the intent is a camera action and camera use is
 * disabled for the named package, in which case nothing is launched.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class CocosPlayCameraBridge {

    public static void activityStartActivity(Context contextInstance, Intent intent) {
        Logger.d("CocosPlayCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/CocosPlayCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");

        if (CameraBridge.isCameraEnabled("com.chukong.cocosplay") || !CameraBridge.isIntentCameraAction(intent)) {
            contextInstance.startActivity(intent);
        }
    }
}
