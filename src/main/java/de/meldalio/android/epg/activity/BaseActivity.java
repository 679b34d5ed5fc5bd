/*
 * Supplies the shared IBaseActivity behaviour on a plain Activity. Progress and notification calls
 * are passed on to ActivityProgressUtils and ActivityNotificationUtils, and only the progress and
 * alternate view references are kept here. A CallbackTimer built in onCreate with
 * AppProperties.RefreshTimerPeriod is stopped by onPause and restarted by onResume, and
 * setTimerCallback gives it the Runnable to call. Results of started activities go first to the
 * ActivityResultManager, which also launches the asynchronous requests. They then pass a check for
 * the DialogActivity exit token, which sets the crashed flag on App that onResume reads.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.util.CallbackTimer;
import de.meldalio.util.concurrent.Task;

/**
 * Activity, die von allen anderen Activies abgeleitet werden muss, da hier die
 * Basisfunktionalitaet implementiert wird. Die Basisfunktionalitaet wird in
 * Interfaces beschrieben und in einem Extensionfile implementiert.
 */
public class BaseActivity extends Activity implements IBaseActivity {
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

    /**
     * BaseFragmentSwypeTabActivity calls this right after setContentView and before it touches the
     * injected tabHost.
     */
    @Override
    public void initializeView() {
        ViewInjector.injectView(this);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        // The framework's handling runs first; the result manager then sees every result,
        // including the dialog results checked below.
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * Check to see if this is a result to be handled by default.
         */
        resultManager.processActivityResult(requestCode, resultCode, data);

        // Only a confirmed dialog result carrying an Intent is read; without the null check
        // getStringExtra would be called on null.
        if (requestCode == DialogActivity.DIALOG_REQUEST_CODE
                && resultCode == Activity.RESULT_OK && data != null) {
            String token = data
                    .getStringExtra(DialogActivity.EXTRA_TOKEN);

            // The token must be the decimal text of the resource id, so an id of 42 only matches
            // "42"; a missing extra gives null, for which equalsIgnoreCase returns false.
            if (Integer
                    .toString(R.id.Application_Exit_REQUEST_CODE)
                    .equalsIgnoreCase(token)) {
                // Raises the flag on App that onResume checks, so this activity and the other base
                // activities close as they come back to the foreground.
                App.setCrashed(true);
            }
        }
    }

    @Override
    public Task<ActivityResultData> startActivityForResultAsync(Intent intent,
            int requestCode) {
        // The same manager receives every result in onActivityResult, so requests started here and
        // results handled there share its state.
        return resultManager.startActivityForResultAsync(this, intent,
                requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer exists only from here on; calling setTimerCallback before onCreate would
        // dereference a null field.
        refreshTimer = new CallbackTimer(AppProperties.RefreshTimerPeriod);
        refreshTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.isCrashed()) {
            // finish does not leave the method, so the timer is still started here and the
            // following onPause stops it again.
            finish();
        }
        refreshTimer.start();
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the app's own search screen and then still returns whatever the default Activity
        // implementation answers.
        SearchActivity.openSearch(this);
        return super.onSearchRequested();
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
        ActivityProgressUtils.showProgressIndicator(this, progressView,
                alternateView);
    }
}
