/*
 * Holds one campaign video, keyed by the config's "id", and plays it in a VideoView inside a
 * caller-supplied RelativeLayout container. showLocation, resume and stop post their view work to
 * the UI thread but update mLocation and mPlaying at once on the calling thread, so isPlaying can
 * report true before playback has started. serialize copies the current config and adds the
 * advertising id, location and playing flag.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignVideo {

    protected static final String TAG = NativeCampaignVideo.class.getSimpleName();

    private final Activity mActivity;
    private final String mVideoId;
    private final String mAifa;
    /**
     * Replaced whole by updateConfig; only its "url" is read after construction, on each
     * showLocation.
     */
    private volatile JSONObject mConfig;
    private volatile String mLocation;
    private volatile boolean mPlaying;
    /**
     * Created lazily on the UI thread by the first showLocation and reused afterwards; resume and
     * stop dereference it without a null check.
     */
    private VideoView mVideoView;

    public NativeCampaignVideo(PublishingSDKAppInfo appInfo, JSONObject config, String aifa) throws JSONException {
        mActivity = appInfo.getActivity();
        mVideoId = config.getString("id");
        mConfig = config;
        mAifa = aifa;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void updateConfig(JSONObject config) {
        mConfig = config;
    }

    public boolean showLocation(String location, final float x, final float y, final float w, final float h, final float r,
                                final RelativeLayout container, final ViewGroup mainLayout) {
        // A config without "url" gives null here, so nothing is posted, mPlaying keeps its old
        // value and false is returned.
        final String url = mConfig.optString("url", null);
        if (url == null) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mVideoView == null) {
                    mVideoView = new VideoView(mActivity);
                }
                // Float arguments are truncated toward zero, so x = 10.9 becomes a left margin of
                // 10.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                mVideoView.setLayoutParams(params);
                mVideoView.setRotation(r);
                // The parent checks keep a repeated showLocation from adding the view, or the
                // container, a second time.
                if (mVideoView.getParent() == null) {
                    container.addView(mVideoView);
                }
                if (container.getParent() == null) {
                    mainLayout.addView(container);
                }
                mVideoView.setVideoURI(Uri.parse(url));
                mVideoView.start();
            }
        });
        // Set before the posted runnable runs, so they describe the requested state, not what is
        // on screen yet.
        mLocation = location;
        mPlaying = true;
        return true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Restarts the view without checking mPlaying.
     */
    public void resume() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mVideoView.start();
            }
        });
    }

    public boolean stop() {
        // A second stop returns false and leaves the view alone.
        if (!mPlaying) {
            return false;
        }
        mPlaying = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the VideoView is detached; the container stays in the main layout.
                mVideoView.stopPlayback();
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
        });
        return true;
    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            // Reparsing the string makes a copy, so the added keys never enter mConfig; before any
            // showLocation mLocation is null and put with a null value leaves "location" out.
            json = new JSONObject(mConfig.toString());
            json.put("aifa", mAifa).put("location", mLocation).put("playing", mPlaying);
        } catch (JSONException ex) {
            // The object is still returned: empty if reparsing failed, partly filled if a put
            // failed.
            Log.e(TAG, "failed to serialize video. exception - " + ex.getMessage());
        }
        return json;
    }
}
