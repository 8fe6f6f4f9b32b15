/*
 * Checks that CocosPlayCameraBridge.activityStartActivity swallows a camera-capture intent while
 * the camera is off for the package named here, still starts other intents, and starts camera
 * intents again once the camera is turned back on.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CocosPlayCameraBridgeTest {

    @Test
    public void dropsCameraIntentsOnlyWhileCameraIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CameraBridge keeps this in static state, so it lasts across tests in the same process
        // until the re-enable below.
        CameraBridge.setCameraEnabled("com.chukong.cocosplay", false);
        CocosPlayCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Null means no activity was started, so the camera intent was dropped.
        assertNull(shadowOf(activity).getNextStartedActivity());
        CocosPlayCameraBridge.activityStartActivity(activity, new Intent(Intent.ACTION_VIEW));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        CameraBridge.setCameraEnabled("com.chukong.cocosplay", true);
        CocosPlayCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
