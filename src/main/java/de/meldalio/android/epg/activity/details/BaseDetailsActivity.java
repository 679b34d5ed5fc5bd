/*
 * Asks the user whether to log in when needed and reports the resulting login state as a Task
 * chain. askUserForLogin reads the login state, shows a confirmation dialog only when logged out,
 * opens the login screen only if that dialog returned RESULT_OK, and finally queries the login
 * state again. Each step receives the previous step's task, and unwrap flattens each returned
 * inner task into the chain.
 */
package de.meldalio.android.epg.activity.details;

import android.app.Activity;
import android.content.Intent;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.activity.common.LoginActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

/**
 * Basis Klasse für die Detail Screens
 *
 */
public abstract class BaseDetailsActivity extends BaseActionBarActivity {

    protected static final int SETTINGS_CHANGE_REQUEST_CODE = 1;

	protected static final Integer RESULT_ADD_WATCHLIST = 1002;	
	
	protected BackendTimeManager backendTimeManager = new BackendTimeManager();
	
	/**
	 * The result is the login state read at the end, so it is true when already logged in or after
	 * a successful login, and false when the dialog is declined or the login screen leaves the
	 * user logged out.
	 */
	protected Task<Boolean> askUserForLogin(final int loginRequirementMessageId){

        // 1. Frage User mit Dialog, ob er sich einloggen will
        return ApplicationClient.isUserLoggedIn()
        // 2. Weiter, wenn Dialog bejaht wurde
        .continueWith(new CallableTask<Task<ActivityResultData>, Boolean>() {
            public Task<ActivityResultData> call(Task<Boolean> theTask) throws Exception {
                boolean isLogedIn = theTask.get();
                if (!isLogedIn){
                    return DialogActivity.showDialogAsync(BaseDetailsActivity.this, R.string.details_login_dialog_header, loginRequirementMessageId, R.string.details_login_dialog_positive, R.string.details_login_dialog_negative);
                } else { 
                    // A null result tells the next step that no dialog was shown, so the login
                    // screen is skipped.
                    return Task.fromResult(null);
                }
            }
        }, new HandlerExecutorService()).unwrap()
        // 3. Weiter wenn User in Login gegangen ist
        .continueWith(new CallableTask<Task<ActivityResultData>, ActivityResultData>() {
            public Task<ActivityResultData> call(Task<ActivityResultData> theTask) throws Exception {
                // A null result (already logged in) or any dialog result other than RESULT_OK ends
                // the flow without opening the login screen.
                if (theTask.get() != null && theTask.get().resultCode == Activity.RESULT_OK){
                    Intent intent = new Intent(BaseDetailsActivity.this, LoginActivity.class);
                    return BaseDetailsActivity.this.startActivityForResultAsync(intent, 3);
                } else {
                    return Task.fromResult(null);
                }
            }
        }, new HandlerExecutorService()).unwrap()
        .continueWith(new CallableTask<Task<Boolean>, ActivityResultData>() {
            
            public Task<Boolean> call(Task<ActivityResultData> theTask) throws Exception {
                // get() lets a failure from an earlier step surface here. The login screen's own
                // result is otherwise ignored, because the login state is queried afresh.
                theTask.get();
                return ApplicationClient.isUserLoggedIn();
            }
        }).unwrap();
	}
}
