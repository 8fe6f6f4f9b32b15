/*
 * Keeps a set of package names whose camera use is turned off and recognises intents whose action
 * opens a camera. A package counts as enabled until setCameraEnabled(package, false) adds it, and
 * enabling removes it again.
 */
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraBridge {

    private static final List<String> CAMERA_ACTIONS = Arrays.asList(
            MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE_SECURE,
            MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, MediaStore.INTENT_ACTION_VIDEO_CAMERA);

    /**
     * Static shared state, so every access goes through the synchronized methods of this class.
     */
    private static final Set<String> sDisabledPackages = new HashSet<>();

    public static boolean isIntentCameraAction(Intent intent) {
        // An intent with no action gives false, because the list holds no null.
        return CAMERA_ACTIONS.contains(intent.getAction());
    }

    public static synchronized boolean isCameraEnabled(String packageName) {
        return !sDisabledPackages.contains(packageName);
    }

    public static synchronized void setCameraEnabled(String packageName, boolean enabled) {
        if (enabled) {
            sDisabledPackages.remove(packageName);
        } else {
            sDisabledPackages.add(packageName);
        }
    }
}
