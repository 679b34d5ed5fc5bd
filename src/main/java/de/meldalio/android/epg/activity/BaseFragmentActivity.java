/*
 * Abstract base for fragment-based screens on BaseActionBarFragmentActivity, implementing
 * IBaseActivity like the other base activities and adding a list of fragment result handlers. Each
 * result reaching onActivityResult is handled in a fixed order: the superclass, then the
 * ActivityResultManager, then the DialogActivity exit check that marks App as crashed, and finally
 * every registered IOnActivityResultHandleForFragment in registration order. Progress and
 * notification calls are forwarded to ActivityProgressUtils and ActivityNotificationUtils. A
 * CallbackTimer created in onCreate is stopped in onPause and restarted in onResume, where a
 * crashed App finishes the activity.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarFragmentActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.util.CallbackTimer;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for the activities of the framework. All activities of the
 * framework need to inherit from this class.
 */
public abstract class BaseFragmentActivity extends BaseActionBarFragmentActivity implements IBaseActivity {
    // Holds the list of activityResultHandler to manage the ActivityResult of
    // this activity
    private List<IOnActivityResultHandleForFragment> activityResultHandler = new ArrayList<IOnActivityResultHandleForFragment>();

    /**
     * View welches angezeigt wird, wenn gerade ein Progress stattfindet.
     */
    private View mAlternateView = null;
    /**
     * View welches als Progress-Indicator genutzt wird.
     */
    private View mProgressView = null;
    /**
     * Manages all ActivityResults.
     */
    private ActivityResultManager resultManager = new ActivityResultManager();

    /**
     * Refresh Timer for the Activity
     */
    private CallbackTimer refreshTimer;

    /**
     * Duplicates are dropped using the handler's equals, so registering the same handler twice
     * still delivers each result to it once.
     */
    public void addActivityResultHandler(IOnActivityResultHandleForFragment activityResultHandler) {
        if (!this.activityResultHandler.contains(activityResultHandler)) {
            this.activityResultHandler.add(activityResultHandler);
        }
    }

    @Override
    public void dismissProgressDialog() {
        ActivityProgressUtils.dismissProgressDialog(this);
    }

    @Override
    public void dismissProgressIndicator() {
        ActivityProgressUtils.dismissProgressIndicator(this);
    }

    @Override
    public View getAlternateView() {
        return mAlternateView;
    }

    @Override
    public View getProgessView() {
        return mProgressView;
    }

    @Override
    public void initializeView() {
        ViewInjector.injectView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Superclass handling runs first, ahead of the manager, the exit check and the registered
        // handlers.
        super.onActivityResult(requestCode, resultCode, data);

        resultManager.processActivityResult(requestCode, resultCode, data);
        // The null check comes before getStringExtra, so a confirmed dialog result without an
        // Intent is skipped instead of failing.
        if (requestCode == DialogActivity.DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra(DialogActivity.EXTRA_TOKEN);
            // Only a token equal, ignoring case, to the id's decimal text (42 gives "42") marks
            // the exit; a missing extra is null and never matches.
            if (Integer.toString(R.id.Application_Exit_REQUEST_CODE).equalsIgnoreCase(token)) {
                App.setCrashed(true);
            }
        }

        // Handlers get every result, including those already seen by the manager and the exit
        // check; a handler that adds or removes handlers from within this call may make the
        // ArrayList iterator throw ConcurrentModificationException.
        for (IOnActivityResultHandleForFragment activityResultHandler : activityResultHandler) {
            activityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Task<ActivityResultData> startActivityForResultAsync(Intent intent, int requestCode) {
        // The same manager instance is fed by processActivityResult in onActivityResult, so
        // requests started here and results processed there share its state.
        return resultManager.startActivityForResultAsync(this, intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this line refreshTimer is null, so setTimerCallback must not be called before
        // onCreate.
        refreshTimer = new CallbackTimer(AppProperties.RefreshTimerPeriod);
        refreshTimer.start();
    }

    @Override
    protected void onPause() {
        // View is not visible
        super.onPause();
        refreshTimer.stop();
    }

    @Override
    protected void onResume() {
        // View is visible and active
        super.onResume();
        if (App.isCrashed()) {
            // finish does not return from this method; the timer below is still started and the
            // coming onPause stops it.
            finish();
        }
        refreshTimer.start();
    }

    @Override
    public boolean onSearchRequested() {
        // Open the global search screen
        SearchActivity.openSearch(this);
        return super.onSearchRequested();
    }

    public void removeActivityResultHandler(IOnActivityResultHandleForFragment activityResultHandler) {
        // Removing a handler that was never added does nothing; a handler stays in the list, and
        // keeps receiving results, until it is removed here.
        if (this.activityResultHandler.contains(activityResultHandler)) {
            this.activityResultHandler.remove(activityResultHandler);
        }
    }

    @Override
    public void setAlternateView(View alternateView) {
        mAlternateView = alternateView;
    }

    @Override
    public void setProgessView(View progressView) {
        mProgressView = progressView;
    }

    @Override
    public void setTimerCallback(Runnable callback) {
        refreshTimer.setTimerCallback(callback);
    }

    @Override
    public void showException(Exception exception) {
        ActivityNotificationUtils.showException(this, exception);
    }

    @Override
    public void showNotification(int headerId, int messageId) {
        ActivityNotificationUtils.showNotification(this, headerId, messageId);
    }

    @Override
    public void showNotification(String header, String message) {
        ActivityNotificationUtils.showNotification(this, header, message);
    }

    @Override
    public void showProgressDialog(int headerId, int messageId) {
        ActivityProgressUtils.showProgressDialog(this, headerId, messageId);
    }

    @Override
    public void showProgressDialog(String header, String message) {
        ActivityProgressUtils.showProgressDialog(this, header, message);
    }

    @Override
    public void showProgressIndicator(View progressView) {
        ActivityProgressUtils.showProgressIndicator(this, progressView);
    }

    @Override
    public void showProgressIndicator(View progressView, View alternateView) {
        ActivityProgressUtils.showProgressIndicator(this, progressView, alternateView);
    }
}
