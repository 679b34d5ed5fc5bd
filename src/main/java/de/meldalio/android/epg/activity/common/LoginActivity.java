/*
 * Reads the typed credentials on a click, starts the matching ApplicationClient login task and
 * chains two continuations on it. The first checks the result, tags the login page and closes the
 * screen with RESULT_OK; the second runs ActivityNotificationUtils.errorCallback. Each
 * continuation is given a new HandlerExecutorService.
 */
package de.meldalio.android.epg.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

/**
 * Logs the user in with user name and password, or with the PIN of the line the device is
 * registered on. Finishes with RESULT_OK after a login; a failed one shows its error and stays.
 */
public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener
{
	@Annotations.ViewMapping(resourceId = R.id.login_username)
	private TextView username;

	@Annotations.ViewMapping(resourceId = R.id.login_password)
	private TextView password;

	@Annotations.ViewMapping(resourceId = R.id.login_stay_logged_in)
	private CheckBox stayLoggedIn;

	@Annotations.ViewMapping(resourceId = R.id.login_button)
	private Button loginButton;

	@Annotations.ViewMapping(resourceId = R.id.login_pin)
	private TextView pin;

	@Annotations.ViewMapping(resourceId = R.id.login_pin_button)
	private Button pinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initializeView();
		setActionBarTitle(R.string.login_actionbar_title);

		// Both buttons share this listener; onClick tells them apart by the clicked view.
		loginButton.setOnClickListener(this);
		pinButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The refresh token is kept over a restart only when the box is checked.
		final boolean persistRefreshToken = stayLoggedIn.isChecked();
		// Only the PIN button picks the PIN login; any other view, here the login button, picks
		// user name and password.
		Task<String> login = v == pinButton
				? ApplicationClient.loginPin(pin.getText().toString(), persistRefreshToken)
				: ApplicationClient.login(username.getText().toString(), password.getText().toString(), persistRefreshToken);

		login.continueWith(new CallableTask<Void, String>()
		{
			@Override
			public Void call(Task<String> task) throws Exception
			{
				// Rethrows a failed login, which the next step shows.
				task.get();
				// Reached only when task.get did not throw, so only a successful login is tagged;
				// the tagged page records whether the box was checked.
				ApplicationClient.tagPage(persistRefreshToken ? ATInternetAnalyticsChapterPages.LoginSaved : ATInternetAnalyticsChapterPages.LoginNotSaved);
				// RESULT_OK tells the starting activity that the login succeeded; finish returns
				// to it.
				setResult(RESULT_OK);
				finish();
				return null;
			}
		}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}
}
