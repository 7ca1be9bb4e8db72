package com.torvono.earlylearningacademy.videoPlayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Full-screen host for one VideoPlayerFragment, which gets the intent's extras ("videoURL") as its
 * arguments. A caller that starts it for result gets back RESULT_OK with the String extras
 * "filename" (the last path segment of videoURL) and "progress" (percent played, 0-100), set when
 * the video completes or on back.
 */
public class VideoPlayerActivity extends GenericActivity
{
    private static String TAG = VideoPlayerActivity.class.getName();

    private String videoURL;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        videoURL = extras != null ? extras.getString("videoURL") : null;

        setContentView(R.layout.generic_full_screen_frame_layout);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
            videoPlayerFragment.setArguments(extras != null ? extras : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.efl_regpath_content, videoPlayerFragment)
                    .commit();
        }
    }

    /**
     * Also plays the offline screen's packaged video, so no connection is demanded.
     */
    @Override
    public boolean isConnectionRequired()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        setResult();
        super.onBackPressed();
    }

    public void setResult()
    {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.efl_regpath_content);

        Intent data = new Intent();
        data.putExtra("filename", Utils.isEmpty(videoURL) ? "" : Uri.parse(videoURL).getLastPathSegment());
        data.putExtra("progress", String.valueOf(videoPlayerFragment != null ? videoPlayerFragment.getProgress() : 0));
        setResult(RESULT_OK, data);
    }
}
