/*
 * Introduction page that plays a locally stored feed video behind a thumbnail taken from the same
 * file. onCreate reads the file name from settings; initVideoMetaData resolves it to an absolute
 * path and builds the thumbnail, initVideoView sets the video source and thumbnail background and
 * marks the view ready. startVideo plays only when ready and visible, and stopVideo rewinds,
 * pauses and restores the thumbnail. Visibility changes and update(path) run the same chain, so a
 * file name arriving after creation still lets the video play; onViewCreated also sizes the feed
 * image to fractions of the screen.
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

public class AppIntroductionFeedFragment extends AppIntroductionBaseFragment implements IUpdatable {

    private VideoView videoView;
    private BitmapDrawable mThumbnailImageDrawable;
    /**
     * mVideoLocalUrl is a file name in the app's private files directory; mVideoPath is its
     * absolute path, set once it has been resolved.
     */
    private String mVideoPath;
    private String mVideoLocalUrl;
    /**
     * True once the video source and thumbnail have been applied, gating startVideo and stopVideo.
     */
    private boolean mInited = false;

    public static AppIntroductionFeedFragment newInstance() {
        AppIntroductionFeedFragment fragment = new AppIntroductionFeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoLocalUrl = MiscUtils.getApp(mContext).getSettingsUtils().getAppIntroductionFeedFilePath();
        initVideoMetaData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_introduction_feed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(R.id.videoViewFeed);
        ImageView ivFeed = view.findViewById(R.id.ivFeed);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivFeed.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The feed image takes 38.75% of the screen width and 39.35% of its height, e.g. a
        // 1080x1920 screen gives 418x755 pixels after truncation.
        int widthPercentage = (int) (displayMetrics.widthPixels * 0.3875f);
        int heightPercentage = (int) (height * 0.3935f);
        layoutParams.width = widthPercentage;
        layoutParams.height = heightPercentage;
        ivFeed.setLayoutParams(layoutParams);
        ivFeed.setScaleType(ImageView.ScaleType.FIT_XY);
        setImageBottomDivider(view.findViewById(R.id.appIntroductionImageDivider));
        initVideoView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read again when still empty, since the file name may be saved after onCreate ran.
        if (TextUtils.isEmpty(mVideoLocalUrl)) {
            mVideoLocalUrl = MiscUtils.getApp(mContext).getSettingsUtils().getAppIntroductionFeedFilePath();
        }
        if (isVisibleToUser) {
            getApp().getTracker().trackOpenScreen(21);
            // Metadata is resolved only once, so repeated visibility changes just reapply the
            // source and start playback.
            initVideoMetaData();
            initVideoView();
            startVideo();
        } else {
            stopVideo();
        }
    }

    @Override
    public void update(String path) {
        // initVideoMetaData resolves a path only when none was resolved before, so this name is
        // used only if no earlier one was.
        mVideoLocalUrl = path;
        initVideoMetaData();
        initVideoView();
        startVideo();
    }

    private void initVideoMetaData() {
        // Runs only with a file name and while neither a path nor a thumbnail exists yet.
        if (!TextUtils.isEmpty(mVideoLocalUrl) && TextUtils.isEmpty(mVideoPath) && mThumbnailImageDrawable == null) {
            File videoFile = getActivity().getFileStreamPath(mVideoLocalUrl);
            mVideoPath = videoFile.getAbsolutePath();
            mThumbnailImageDrawable = new BitmapDrawable(getResources(), getThumbnailImage(videoFile.getAbsolutePath()));
        }
    }

    private void initVideoView() {
        if (!TextUtils.isEmpty(mVideoPath) && mThumbnailImageDrawable != null) {
            videoView.setVideoPath(mVideoPath);
            videoView.setBackground(mThumbnailImageDrawable);
            videoView.setVisibility(View.VISIBLE);
            mInited = true;
        }
    }

    private void startVideo() {
        // Playback needs both a ready view and a visible page; clearing the background removes the
        // thumbnail so it does not cover the playing video.
        if (mInited && getUserVisibleHint()) {
            videoView.requestFocus();
            videoView.start();
            videoView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void stopVideo() {
        if (videoView != null && mInited) {
            // Seeking to 1 ms before pausing leaves the video near its start, and the thumbnail
            // goes back on top for the next time the page is shown.
            videoView.seekTo(1);
            videoView.pause();
            videoView.setBackground(mThumbnailImageDrawable);
        }
    }

    private Bitmap getThumbnailImage(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
