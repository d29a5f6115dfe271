/*
 * Wraps a VideoView and its MediaController for one camera entry. init must run first, because it
 * adds the video to the frame, anchors the controls to the root view and sets the address from
 * streamUrl; resume, pause, release and setControlsVisibility all act on the objects it creates.
 * release stops playback and takes the view out of the frame, after which init can build a new
 * one.
 */
package app.room.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import app.loader.DoorbellContract;

/**
 * Plays a camera's RTSP stream in a frame of the screen, with the camera's user name and password
 * in its address; its playback controls show at the foot of the screen unless they are hidden.
 */
public class CameraSettings {
    public final View root;
    public final Context context;
    public final FrameLayout frame;
    public final DoorbellContract.DoorbellEntry camera;
    public VideoView video;
    public MediaController controls;

    public CameraSettings(View root, Context context, FrameLayout frame, DoorbellContract.DoorbellEntry camera) {
        this.root = root;
        this.context = context;
        this.frame = frame;
        this.camera = camera;
    }

    public void init() {
        video = new VideoView(context);
        frame.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controls = new MediaController(context);
        controls.setAnchorView(root);
        video.setMediaController(controls);
        video.setVideoURI(Uri.parse(streamUrl()));
    }

    public final String streamUrl() {
        // Without a user name, the address is used unchanged.
        if (TextUtils.isEmpty(camera.username)) {
            return camera.url;
        }
        // Both parts are percent-encoded, so a password such as "p@ss" becomes "p%40ss" and cannot
        // end the login early, and the encoding also keeps $ and \ out of the replaceFirst
        // replacement text. A null password gives "user:@".
        String login = Uri.encode(camera.username) + ":" + Uri.encode(camera.password == null ? "" : camera.password) + "@";
        return camera.url.replaceFirst("^rtsp://", "rtsp://" + login);
    }

    public void resume() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public void release() {
        video.stopPlayback();
        frame.removeView(video);
    }

    public void setControlsVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            video.setMediaController(controls);
            controls.show();
        } else {
            controls.hide();
            // Detaching the controller keeps a tap on the video from bringing it back.
            video.setMediaController(null);
        }
    }
}
