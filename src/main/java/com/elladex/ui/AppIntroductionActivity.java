/*
 * Shows the first-run introduction pager and the login or sign-up entry buttons, then hands off to
 * the main screen. On creation it clears the first-launch setting, starts two background video
 * downloads, and sets up the pager, its indicator and both buttons. Whether the user counts as
 * logged in comes from a stored conversion token, which decides the button labels and which button
 * means login. Finished downloads come back through onTaskCompleted, which saves the path and
 * refreshes the matching pager fragment if it is showing.
 */
package com.elladex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elladex.R;
import com.elladex.adapters.AppIntroductionAdapter;
import com.elladex.tasks.DownloadFileTask;
import com.elladex.ui.appintroduction.IUpdatable;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.cashback.tutorial.CirclePageIndicator;
import com.elladex.ui.main.MainActivity;
import com.elladex.utils.MiscUtils;
import com.elladex.utils.SettingsUtils;
import com.elladex.utils.YouTubeExtractor;

import java.net.MalformedURLException;
import java.net.URL;

public class AppIntroductionActivity extends BaseActivity implements DownloadFileTask.IOnTaskCompleted {

    private AppIntroductionAdapter mAppIntroductionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_introduction_main_layout);
        // The first-launch flag is cleared before any view setup runs.
        MiscUtils.getApp(this).getSettingsUtils().setAppFirstLaunch(false);
        init();
    }

    private void init() {

        // Preload video
        loadWelcomeVideo();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mAppIntroductionAdapter = new AppIntroductionAdapter(this, getSupportFragmentManager());
        pager.setAdapter(mAppIntroductionAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        int initialPosition = 0;
        // In right-to-left layouts the pager starts at the adapter's count instead of 0, and the
        // indicator is moved to the same position so both stay in step.
        Boolean isRTL = getStateManager().getLayoutDirectionRTL(this);
        if (isRTL) {
            initialPosition = mAppIntroductionAdapter.getCount();
        }
        pager.setCurrentItem(initialPosition);
        indicator.setCurrentItem(initialPosition);

        // One listener serves both buttons and reads the action from each view's Integer tag, so
        // every view using it must have a tag set below.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMainActivity((Integer) view.getTag());
            }
        };

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView txtSecondaryAction = (TextView) findViewById(R.id.txtSecondaryAction);
        txtSecondaryAction.setOnClickListener(onClickListener);
        btnLogin.setOnClickListener(onClickListener);

        // A stored conversion token counts as a login, and the user for that token is requested at
        // once.
        Boolean isLogin = getApp().getDataManager().getConversionDataUserToken() != null;
        if (isLogin) {
            getAppManager().getUserByToken(AppIntroductionActivity.this, getApp().getDataManager().getConversionDataUserToken());
        }

        // Example with a token: the main button shows the login text and gets tag 1, and the
        // secondary text reads the not-a-member text plus the sign-up text and gets tag 2. Without
        // a token all four choices swap.
        int buttonResId = isLogin ? R.string.mo_login : R.string.mo_sign_up;
        String selfAction = getResourceManager().getResource(this, isLogin ? R.string.mo_sign_up : R.string.mo_login);
        String action = getResourceManager().getResource(this, isLogin ? R.string.mo_not_a_member : R.string.mo_already_a_member) + " " + selfAction;
        SpannableString spannableAction = new SpannableString(action);
        // The span runs from the first occurrence of the action text to its end, so only the
        // appended action is underlined when the prefix does not contain it.
        spannableAction.setSpan(new UnderlineSpan(), action.indexOf(selfAction), action.indexOf(selfAction) + selfAction.length(), 0);

        btnLogin.setTag(isLogin ? 1 : 2);
        txtSecondaryAction.setTag(isLogin ? 2 : 1);
        btnLogin.setText(getResourceManager().getResource(this, buttonResId));
        txtSecondaryAction.setText(spannableAction);

    }

    /**
     * Starts two independent extractions, one per video URL resource. Each success with a non-null
     * URI begins a download labelled with a fixed name that onTaskCompleted later matches on. Any
     * exception thrown while parsing the URLs or starting extraction is caught and only printed.
     */
    private void loadWelcomeVideo() {
        try {
            String mFeedVideoId = extractYoutubeId(getString(R.string.feed_video_url));
            new YouTubeExtractor(mFeedVideoId).startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
                @Override
                public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
                    Log.i("onSuccess", result.toString());
                    Uri videoUri = result.getVideoUri();
                    if (videoUri != null) {
                        new DownloadFileTask(AppIntroductionActivity.this, AppIntroductionActivity.this).execute(videoUri.toString(), "APP_INTRODUCTION_FEED_FILE_NAME");
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Log.i("onFailure", error.toString());
                }

            });

            String mOpenPositionVideoId = extractYoutubeId(getString(R.string.open_position_video_url));
            new YouTubeExtractor(mOpenPositionVideoId).startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
                @Override
                public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
                    Log.i("onSuccess", result.toString());
                    Uri videoUri = result.getVideoUri();
                    if (videoUri != null) {
                        new DownloadFileTask(AppIntroductionActivity.this, AppIntroductionActivity.this).execute(videoUri.toString(), "APP_INTRODUCTION_OPEN_POSITION_FILE_NAME");
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Log.i("onFailure", error.toString());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the query on "&" and then "=" and keeps the value of the "v" parameter. For
     * "?v=abc&t=10" the rows are "v=abc" and "t=10", so the result is "abc". If no "v" key exists
     * it returns null, and if "v" appears twice the last one wins.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        String id = null;
        URL mUrl = new URL(url);
        String query = mUrl.getQuery();
        String[] queryParams = query.split("&");
        for (String row : queryParams) {
            String[] keyValue = row.split("=");
            String name = keyValue[0];
            if (name.equals("v")) {
                id = keyValue[1];
            }
        }
        return id;
    }

    /**
     * Forwards the incoming intent's action and data so a deep link still reaches the main screen.
     * Tag 1 sets the show-login extra to true, tag 2 sets it to false, and any other value adds no
     * extra. The activity is then finished so back navigation does not return here.
     */
    private void startMainActivity(int userAction) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(getIntent().getAction())) {
            intent.setAction(getIntent().getAction());
        }

        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }

        Bundle bundle = new Bundle();

        switch (userAction) {
            case 1:
                bundle.putBoolean("extra.show.login", true);
                break;
            case 2:
                bundle.putBoolean("extra.show.login", false);
                break;
            default:
                break;
        }
        intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * The returned string is compared with the two labels passed to execute. The matching string
     * is stored as the file path, and the fragment is updated only when it exists, is resumed and
     * implements IUpdatable. Any other string is ignored.
     */
    @Override
    public void onTaskCompleted(String uri) {
        SettingsUtils settingsUtils = MiscUtils.getApp(this).getSettingsUtils();
        if (uri.equals("APP_INTRODUCTION_FEED_FILE_NAME")) {
            settingsUtils.setAppIntroductionFeedFilePath(uri);
            Fragment fragment = mAppIntroductionAdapter.getFeedFragment();
            if (fragment != null) {
                if (fragment.isResumed() && fragment instanceof IUpdatable) {
                    ((IUpdatable) fragment).update(MiscUtils.getApp(this).getSettingsUtils().getAppIntroductionFeedFilePath());
                }
            }
        } else if (uri.equals("APP_INTRODUCTION_OPEN_POSITION_FILE_NAME")) {
            settingsUtils.setAppIntroductionOpenPositionFilePath(uri);
            Fragment fragment = mAppIntroductionAdapter.getOpenPositionFragment();
            if (fragment != null) {
                if (fragment.isResumed() && fragment instanceof IUpdatable) {
                    ((IUpdatable) fragment).update(MiscUtils.getApp(this).getSettingsUtils().getAppIntroductionOpenPositionFilePath());
                }
            }
        }
    }

}
