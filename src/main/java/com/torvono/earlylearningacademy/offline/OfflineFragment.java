/*
 * Builds the offline content view: a connection message, two headers and three image buttons. The
 * two game buttons load bundled HTML games from the app's assets into a WebFragment. That fragment
 * replaces the shell's content with a back-stack entry. The music-video button starts
 * VideoPlayerActivity on a file from a raw resource. The host must be a GenericShellActivity,
 * because the game handlers cast getActivity() to that type.
 */
package com.torvono.earlylearningacademy.offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

public class OfflineFragment extends Fragment{

    private ImageView game1Button;
    private ImageView game2Button;
    private ImageView letterIMusicVideo;
    private TextView connectionMessage;
    private TextView offlineGamesHeader;
    private TextView offlineMusicVideosHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.offline_message_fragment,container,false);

        // The casts assume these ids exist in offline_message_fragment with the matching widget
        // types.
        game1Button = (ImageView) view.findViewById(R.id.game1Button);
        game2Button = (ImageView) view.findViewById(R.id.game2Button);
        letterIMusicVideo = (ImageView) view.findViewById(R.id.letterIMusicVideo);
        connectionMessage = (TextView) view.findViewById(R.id.connectionMessage);
        offlineGamesHeader = (TextView) view.findViewById(R.id.offlineGamesHeader);
        offlineMusicVideosHeader = (TextView) view.findViewById(R.id.offlineMusicVideosHeader);

        connectionMessage.setText(R.string.internet_connection_message);
        offlineGamesHeader.setText(R.string.games);
        offlineMusicVideosHeader.setText(R.string.music_videos);

        game1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game1Button();
            }
        });

        game2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game2Button();
            }
        });

        letterIMusicVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterIMusicVideo();
            }
        });
        return view;
    }

    private void game1Button(){
        WebFragment webFragment = WebFragment.builder().initUrlWithoutHost("file:///android_asset/www/offline/minigame_ball/minigame_ball.html").build();
        ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(webFragment);
    }

    private void game2Button(){
        // Same path as game1Button, with a different bundled page.
        WebFragment webFragment = WebFragment.builder().initUrlWithoutHost("file:///android_asset/www/offline/bubblegame/balloon_popper6.html").build();
        ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(webFragment);
    }

    private void letterIMusicVideo(){
        // The raw video resource is turned into a file path by Utils.resourceIdToFilePath, and the
        // player receives that path in the "videoURL" extra.
        String url = Utils.resourceIdToFilePath(getActivity(), R.raw.letter_i_video);
        Intent intent = new Intent();
        intent.putExtra("videoURL", url);
        // setClass makes the intent explicit, so it targets VideoPlayerActivity directly instead
        // of being resolved by action.
        intent.setClass(getActivity(), VideoPlayerActivity.class);
        startActivity(intent);
    }

}
