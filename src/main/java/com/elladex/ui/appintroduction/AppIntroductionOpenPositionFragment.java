/*
 * Shows an intro page whose image is sized from the screen and whose video plays only while the
 * page is visible. onCreate reads the HIDE_VIDEO argument and, unless it is set, takes a stored
 * file name from settings. initVideoMetaData turns that name into an absolute path and a
 * thumbnail, initVideoView loads both into the VideoView, and startVideo plays it.
 * setUserVisibleHint and update both rerun that chain, and stopVideo rewinds, pauses and restores
 * the thumbnail when the page is hidden. mInited holds back starting and stopping until the
 * VideoView has been given a path.
 */
package com.elladex.ui.appintroduction;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elladex.R;
import com.elladex.utils.MiscUtils;

import java.io.File;

/**
 * App introduction screen with an image and an intro video.
 * The video is shown only while the page is visible to the user.
 */

public class AppIntroductionOpenPositionFragment extends AppIntroductionBaseFragment implements IUpdatable {

    /**
     * Stored file name, from settings or from update, resolved against the app's private files
     * directory.
     */
    private String mVideoLocalUrl;
    private String mVideoPath;
    private BitmapDrawable mThumbnailImageDrawable;
    private VideoView videoView;
    /**
     * Set from HIDE_VIDEO in onCreate; when true every video step is skipped and the VideoView
     * stays GONE.
     */
    private boolean mHideVideo;

    /**
     * Becomes true only once initVideoView has set a path and thumbnail; startVideo and stopVideo
     * do nothing before that.
     */
    private boolean mInited = false;

    public static AppIntroductionOpenPositionFragment newInstance(boolean hideVideo) {
        AppIntroductionOpenPositionFragment fragment = new AppIntroductionOpenPositionFragment();
        Bundle args = new Bundle();
        args.putBoolean("HIDE_VIDEO", hideVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHideVideo = getArguments().getBoolean("HIDE_VIDEO");
        if (mHideVideo) {
            return;
        }

        mVideoLocalUrl = MiscUtils.getApp(mContext).getSettingsUtils().getAppIntroductionOpenPositionFilePath();

        initVideoMetaData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_introduction_open_position_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ivImage = (ImageView) view.findViewById(R.id.ivOpenPosition);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The image takes a fixed share of the screen: a 1080x1920 display gives 418 by 755 px
        // (1080*0.3875=418.5 and 1920*0.3935=755.5, both truncated by the int cast).
        lp.width = (int)(displaymetrics.widthPixels * 0.3875F);
        lp.height = (int) (displaymetrics.heightPixels * 0.3935F);
        ivImage.setLayoutParams(lp);

        // FIT_XY stretches the image to exactly these bounds, ignoring its aspect ratio.
        ivImage.setScaleType(ImageView.ScaleType.FIT_XY);

        videoView = (VideoView) view.findViewById(R.id.videoViewOpenPosition);

        setImageBottomDivider(view.findViewById(R.id.appIntroductionImageDivider));

        if (mHideVideo) {
            videoView.setVisibility(View.GONE);
            return;
        }

        initVideoView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (mHideVideo) {
            return;
        }

        // If no file name is known yet, the feed intro file path from settings is used instead.
        if (TextUtils.isEmpty(mVideoLocalUrl)) {
            mVideoLocalUrl = MiscUtils.getApp(mContext).getSettingsUtils().getAppIntroductionFeedFilePath();
        }

        if (isVisibleToUser) {
            getApp().getTracker().trackOpenScreen(22);

            // The chain runs again on each showing; initVideoMetaData does nothing once a path and
            // thumbnail are stored, so the thumbnail is not decoded again.
            initVideoMetaData();
            initVideoView();
            startVideo();

        } else {
            stopVideo();
        }

    }

    @Override
    public void update(String result) {
        
        // initVideoMetaData derives a path only while none is stored, so a name passed here after
        // the first one was resolved leaves the loaded video unchanged.
        mVideoLocalUrl = result;
        
        initVideoMetaData();
        initVideoView();
        startVideo();
    }
    
    private void initVideoMetaData() {
        // Runs only while a name is known and neither path nor thumbnail has been derived yet.
        if (!TextUtils.isEmpty(mVideoLocalUrl) && TextUtils.isEmpty(mVideoPath) && mThumbnailImageDrawable == null) {
            // getFileStreamPath resolves the name inside the app's private files directory; the
            // path is formed whether or not the file exists.
            File videoFile = getActivity().getFileStreamPath(mVideoLocalUrl);
            mVideoPath = videoFile.getAbsolutePath();
            
            mThumbnailImageDrawable = new BitmapDrawable(getResources(), getThumbnailImage(videoFile.getAbsolutePath()));
        }
    }
    
    private void initVideoView() {
        if (!TextUtils.isEmpty(mVideoPath) && mThumbnailImageDrawable != null) {
            videoView.setVideoPath(mVideoPath);
            // The thumbnail as background covers the view until playback starts.
            videoView.setBackground(mThumbnailImageDrawable);
            videoView.setVisibility(View.VISIBLE);
            
            mInited = true;
        }
    }
    
    
    private void startVideo() {
        // Plays only when set up and visible to the user, so an update call while off-screen loads
        // the video without starting it.
        if (mInited && getUserVisibleHint()) {
            videoView.requestFocus();
            videoView.start();
            // Clearing the background uncovers the video frames.
            videoView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    private void stopVideo() {
        // videoView is null until onViewCreated, and setUserVisibleHint(false) can arrive before
        // the view exists.
        if (videoView != null && mInited) {
            // Rewinds to 1 ms and pauses so the next start begins from the beginning, then puts
            // the thumbnail back over the view.
            videoView.seekTo(1);
            videoView.pause();
            videoView.setBackground(mThumbnailImageDrawable);
        }
    }
    
    private Bitmap getThumbnailImage(String filePath) {
        // MINI_KIND asks for a small thumbnail taken from a frame of the video;
        // createVideoThumbnail returns null if it cannot read the file.
        return ThumbnailUtils.createVideoThumbnail(filePath , MediaStore.Images.Thumbnails.MINI_KIND);
    }


}
