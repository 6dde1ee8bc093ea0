/*
 * Plays the video at videoUrl in a VideoView with standard media controls, and a close button
 * finishes the host activity. setVideoUrl must be called before loadData, which wires the
 * controller and listeners and starts playback. onPrepared starts the player and renders the
 * views, while onError shows an error and clears playbackActive. That flag decides whether
 * controls are shown on completion and whether a ready rewarded ad is shown on pause.
 */
package com.melbevio.akhbar360.fragment.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAd;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.fragment.BaseFragment;


public class VideoViewFragment extends BaseFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Static, so it is shared by every instance; onPause shows it only when it is non-null and
     * ready.
     */
    static ADFRewardedVideoAd rewardedVideoAd = null;
    VideoView videoView;
    Button closeButton;
    MediaController mediaController;
    private String videoUrl;
    /**
     * Starts true and is cleared only by onError, so after one error it stays false for this
     * fragment.
     */
    boolean playbackActive = true;

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
        try {
            showLoadingView();

            mediaController = new MediaController(getContext());
            // Needs videoView from onCreateView, so loadData must run after the view is created.
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            // With no URL set, Uri.parse throws, the exception is caught and the error view is
            // shown.
            Uri video = Uri.parse(getVideoUrl());

            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);

            // VideoView only records the start request until preparation finishes.
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // After a normal finish the controls stay on screen so the user can replay; after an
            // error they are not shown.
            if(playbackActive) {
                mediaController.show();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_video, container, false);
            videoView = contentView.findViewById(R.id.videoview);
            closeButton = contentView.findViewById(R.id.button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getAppCompatActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        try {
            videoView.pause();
            // stopPlayback releases the player, and the view reference is then dropped.
            videoView.stopPlayback();
            videoView = null;
            super.onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showErrorView(false, R.string.failed_to_play_video);
        playbackActive = false;
        // Returning true reports the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            videoView.pause();

            // The ad is shown on leaving only if playback has not failed.
            if(playbackActive) {

                // rewarded video ad
                if (rewardedVideoAd != null && rewardedVideoAd.isReady()) {
                    rewardedVideoAd.show(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // The player is started as soon as it is prepared, before renderData switches the
            // views.
            mp.start();
            renderData();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Goes on from where onPause stopped; resume() would open and prepare the media again.
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {

    }

    /**
     * Returns this so it can be chained, as in new VideoViewFragment().setVideoUrl(url).
     */
    public VideoViewFragment setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    @Override
    public void showViewsForLoading() {
        try {
            // hideViewsForLoading is empty, so the video view is only ever made visible here,
            // never hidden.
            videoView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }
}
