/*
 * Keeps a registry of campaign videos keyed by video id, guarded by the instance lock. The
 * registry is built from a JSON config and brought in step with each new config. The constructor
 * fetches the advertising id and creates a transparent full-size container on the UI thread.
 * showLocation passes that container and the host layout to a configured video. The other methods
 * change or read the map under the lock, then call into videos from a copied snapshot. stop and
 * stopWithId can detach the container from the host layout.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.AdvertisingIdClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignVideoMgr {

    protected static final String TAG = NativeCampaignVideoMgr.class.getSimpleName();

    private final PublishingSDKAppInfo mAppInfo;
    private final Map<String, NativeCampaignVideo> mVideos = new HashMap<>();
    private final ViewGroup mMainLayout;
    /**
     * Advertising id given to each video built in setConfig. It is "unknown" when tracking is
     * limited or no id comes back, and null until the synchronous result or the update callback
     * sets it.
     */
    private String mAifa;
    /**
     * Full-size transparent overlay, null until the runnable posted in the constructor has run.
     */
    private RelativeLayout mContainerView;

    public NativeCampaignVideoMgr(PublishingSDKAppInfo appInfo, ViewGroup layout) {
        mAppInfo = appInfo;
        mMainLayout = layout;

        try {
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(mAppInfo.getActivity(), new AdvertisingIdClient.AdvertisingIdUpdateDelegate() {
                @Override
                public void updateAdvertisingId(@NonNull AdvertisingIdClient.AdInfo info) {
                    // The callback applies the same rule as the synchronous result below, so a
                    // later id overwrites the first.
                    mAifa = !info.isLimitAdTrackingEnabled() && info.getId() != null ? info.getId() : "unknown";
                }
            });
            // A null result leaves mAifa unchanged and relies on the callback to fill it.
            if (info != null) {
                if (!info.isLimitAdTrackingEnabled()) {
                    String gaid = info.getId();
                    mAifa = gaid != null ? gaid : "unknown";
                } else {
                    mAifa = "unknown";
                }
            }
        } catch (Exception ex) {
            // Failure only logs, and the manager stays usable with mAifa possibly still null.
            Log.e(TAG, "failed to update advertising id. Exception - " + ex.getMessage());
        }

        // runOnUiThread runs this at once on the UI thread and queues it otherwise, so the
        // container may not exist yet when the constructor returns.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mContainerView = new RelativeLayout(mAppInfo.getActivity());
                mContainerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mContainerView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    public boolean showLocation(String location, String videoId, float x, float y, float w, float h, float r) {
        if (videoId == null) return false;
        NativeCampaignVideo _videoItem;
        // Only the lookup is locked; the video's own showLocation runs outside the lock.
        synchronized(this) {
            _videoItem = mVideos.get(videoId);
        }
        if (_videoItem == null) {
            Log.e(TAG, "NativeCampaignVideoMgr::showLocation no configured video with id " + videoId);
            return false;
        }
        return _videoItem.showLocation(location, x, y, w, h, r, mContainerView, mMainLayout);
    }

    public void setConfig(JSONArray config) {
        if (config == null) {
            Log.e(TAG, "NativeCampaignVideoMgr::setConfig no content configured");
            return;
        }

        synchronized(this) {
            Set<String> videoIds = new HashSet<>();
            for (int i = 0; i < config.length(); ++i) {
                try {
                    JSONObject c = config.getJSONObject(i);
                    // A new video is built for every entry to read its id; if that id is already
                    // stored, the stored one is updated and the new object is dropped.
                    NativeCampaignVideo _videoItem = new NativeCampaignVideo(mAppInfo, c, mAifa);
                    // Ids listed in this config. For example, with A and B stored and a config of
                    // B and C, B is updated, C is added, and A is stopped and removed.
                    videoIds.add(_videoItem.getVideoId());
                    NativeCampaignVideo existing = mVideos.get(_videoItem.getVideoId());
                    if (existing != null) {
                        existing.updateConfig(c);
                    } else {
                        mVideos.put(_videoItem.getVideoId(), _videoItem);
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "failed to parse json for video. exception - " + ex.getMessage());
                }
            }
            // Iterates over a copy of the keys, because removing from mVideos while iterating its
            // keySet would throw ConcurrentModificationException.
            Set<String> keys = new HashSet<>(mVideos.keySet());
            for (String key : keys) {
                if (!videoIds.contains(key)) {
                    mVideos.get(key).stop();
                    mVideos.remove(key);
                }
            }
        }
    }

    public JSONArray serialize() {
        Set<String> keys;
        JSONArray arrayOfVideos = new JSONArray();
        synchronized(this) {
            // Keys are copied under the lock, and each video is then fetched and serialized
            // outside it.
            keys = new HashSet<>(mVideos.keySet());
        }
        for (String key : keys) {
            // A key removed meanwhile yields null and is skipped.
            NativeCampaignVideo _videoItem;
            synchronized(this) {
                _videoItem = mVideos.get(key);
            }
            if (_videoItem != null) {
                arrayOfVideos.put(_videoItem.serialize());
            }
        }

        return arrayOfVideos;
    }

    public void onResume() {
        Map<String, NativeCampaignVideo> map;
        synchronized(this) {
            // A snapshot lets the resume calls run without holding the lock while setConfig may
            // change the map.
            map = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo video : map.values()) {
            // if the video was playing (video started and not stopped) then resume
            if (video.isPlaying()) {
                video.resume();
            }
        }
    }

    public void stop() {
        Map<String, NativeCampaignVideo> map;
        synchronized(this) {
            map = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo video : map.values()) {
            // if the video exists, and is playing (video started and not stopped) then stop the video
            if (video.isPlaying()) {
                video.stop();
            }
        }
        // since videos are stopped, make sure that the view is removed
        mContainerView.removeAllViews();
        mMainLayout.removeView(mContainerView);
    }

    public boolean stopWithId(String videoId) {
        NativeCampaignVideo video;

        synchronized(this) {
            // HashMap accepts a null key, so a null id finds nothing and falls through.
            video = mVideos.get(videoId);
        }
        // A known id returns that video's own stop result and leaves the container alone.
        if (video != null) {
            return video.stop();
        }

        // For an unknown id, the container is detached only when no video is playing, and the call
        // reports false either way.
        boolean hasPlayingVideo = false;
        Map<String, NativeCampaignVideo> map;
        synchronized(this) {
            map = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo v : map.values()) {
            if (v.isPlaying()) {
                hasPlayingVideo = true;
                break;
            }
        }
        if (!hasPlayingVideo) {
            mContainerView.removeAllViews();
            mMainLayout.removeView(mContainerView);
        }
        return false;
    }
}
