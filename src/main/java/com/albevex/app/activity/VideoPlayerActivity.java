/*
 * Plays one video in full screen from a URL passed in the launching Intent. The static
 * startPlaying puts the URL under the "url" extra, which onCreate reads back. onCreate wires a
 * MediaController to the VideoView, sets the source, and starts playback only once the player
 * reports it is prepared.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.albevex.app.R;

public class VideoPlayerActivity extends Activity {
    private VideoView myVideoView;
    private MediaController myMediaController;
    private String videoUrl;

    /**
     * The context need not be an Activity, because FLAG_ACTIVITY_NEW_TASK allows the launch from a
     * service or application context.
     */
    public static void startPlaying(Context context, String videoUrl) {
        Intent activityIntent = new Intent(context, VideoPlayerActivity.class);
        activityIntent.putExtra("url", videoUrl);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        videoUrl = getIntent().getStringExtra("url");
        // On a newly created activity the field is always null here, so a controller is built on
        // each onCreate.
        if (myMediaController == null) {
            myMediaController = new MediaController(this);
        }
        myVideoView = (VideoView) findViewById(R.id.video_view);
        // If setting the controller or parsing and setting the URI throws, the error is only
        // logged, and the view is still focused and given the prepared listener below.
        try {
            myVideoView.setMediaController(myMediaController);
            myVideoView.setVideoURI(Uri.parse(videoUrl));
        } catch (Exception e) {
            Log.e("YC", e.getMessage());
            e.printStackTrace();
        }
        myVideoView.requestFocus();
        // Playback waits for preparation, so start() runs only after the source has loaded.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                myVideoView.start();
            }

        });
    }

}
