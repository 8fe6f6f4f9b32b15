/*
 * Robolectric tests of NativeCampaignVideoMgr against a main FrameLayout, with the advertising-id
 * service replaced by a local binder. They check that construction learns the id, that setConfig
 * merges videos by id, and that showLocation places a VideoView inside a RelativeLayout. They also
 * check that onResume, stop and stopWithId restart, stop or remove the right views.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStub;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCampaignVideoMgrTest {

    private Activity mActivity;
    private FrameLayout mMain;
    private NativeCampaignVideoMgr mMgr;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so it can take a content
        // view.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mMain = new FrameLayout(mActivity);
        mActivity.setContentView(mMain);
        mMgr = newMgr("abc", false);
        // Two videos, "a" and "b"; org.json accepts the single-quoted, unquoted-key form.
        mMgr.setConfig(new JSONArray("[{id:'a',url:'v/a'},{id:'b',url:'v/b'}]"));
    }

    /**
     * Registers the binder for binds to the Play services package, then idles the main looper so
     * the service connection callback runs and the id reaches the manager before it is returned.
     */
    private NativeCampaignVideoMgr newMgr(String id, boolean limited) {
        shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdId"), new AdvertisingIdServiceStub(id, limited));
        NativeCampaignVideoMgr mgr = new NativeCampaignVideoMgr(new PublishingSDKAppInfo(mActivity), mMain);
        shadowOf(Looper.getMainLooper()).idle();
        return mgr;
    }

    private VideoView videoView() {
        // Assumes the container is the main layout's first child and the video its first child.
        return (VideoView) ((RelativeLayout) mMain.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void constructorLearnsAdvertisingId() throws Exception {
        assertEquals("abc", mMgr.serialize().getJSONObject(0).getString("aifa"));
        NativeCampaignVideoMgr limited = newMgr("abc", true);
        limited.setConfig(new JSONArray("[{id:'a'}]"));
        // With limit tracking on, the serialized aifa is "unknown" instead of the real id.
        assertEquals("unknown", limited.serialize().getJSONObject(0).getString("aifa"));
    }

    @Test
    public void setConfigUpdatesAddsAndDropsVideos() throws Exception {
        // Entry "a" gets a new url, the entry with no id is not kept, and "b" is dropped;
        // setConfig(null) then leaves that single video in place.
        mMgr.setConfig(new JSONArray("[{id:'a',url:'v/new'},{url:'v/x'}]"));
        mMgr.setConfig(null);
        JSONArray videos = mMgr.serialize();
        assertEquals(1, videos.length());
        assertEquals("v/new", videos.getJSONObject(0).getString("url"));
    }

    @Test
    public void showLocationPlaysVideoOverGame() throws Exception {
        // Arguments are location, id, x, y, width, height and rotation, so the view must be 300 by
        // 200 at margins 10 and 20.
        assertTrue(mMgr.showLocation("menu", "a", 10, 20, 300, 200, 90));
        VideoView view = videoView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals("300x200+10+20", params.width + "x" + params.height + "+" + params.leftMargin + "+" + params.topMargin);
        assertEquals(90f, view.getRotation(), 0f);
        assertTrue(view.isPlaying());
        assertEquals("v/a", shadowOf(view).getVideoURIString());
        // An unknown id gives false, as does a known video whose config has lost its url.
        assertFalse(mMgr.showLocation("menu", "zzz", 0, 0, 1, 1, 0));
        mMgr.setConfig(new JSONArray("[{id:'a'}]"));
        assertFalse(mMgr.showLocation("menu", "a", 0, 0, 1, 1, 0));
    }

    @Test
    public void onResumeRestartsPlayingVideos() {
        mMgr.showLocation("menu", "a", 0, 0, 100, 100, 0);
        // Pausing directly on the view stands for the app going to the background.
        videoView().pause();
        mMgr.onResume();
        assertTrue(videoView().isPlaying());
    }

    @Test
    public void stopStopsAllAndRemovesContainer() {
        mMgr.showLocation("menu", "a", 0, 0, 100, 100, 0);
        VideoView view = videoView();
        // Shows a second video so that stop has two to end; afterwards the main layout must have
        // no children.
        mMgr.showLocation("menu", "b", 0, 0, 100, 100, 0);
        mMgr.stop();
        assertFalse(view.isPlaying());
        assertEquals(0, mMain.getChildCount());
    }

    @Test
    public void stopWithIdStopsOneVideo() {
        mMgr.showLocation("menu", "a", 0, 0, 100, 100, 0);
        VideoView view = videoView();
        assertTrue(mMgr.stopWithId("a"));
        assertFalse(view.isPlaying());
        // Stopping one video leaves the container in place.
        assertEquals(1, mMain.getChildCount());
        // An unknown id returns false, yet the main layout is then expected to be empty.
        assertFalse(mMgr.stopWithId("zzz"));
        assertEquals(0, mMain.getChildCount());
    }
}
