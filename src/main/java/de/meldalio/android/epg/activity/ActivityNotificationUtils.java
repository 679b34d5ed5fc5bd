/*
 * Turns failed tasks into messages for the user. errorCallback builds a continuation that waits
 * for a task. Without an activity it only prints the failure. With an activity it searches the
 * exception chain for a network, OAuth or Codi exception in a fixed order and passes the first one
 * found to showException. showException chooses the title and message resources, may clear stored
 * tokens or log out, and closes the activity unless it is MainActivity or SplashActivity. Every
 * path ends with a second task.get(), so whatever that call throws becomes the continuation's own
 * outcome after the user has been told.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.common.MainActivity;
import de.meldalio.android.epg.activity.common.SplashActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.CodiException;
import de.meldalio.epg.backend.OAuthException;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.backend.model.ErrorResponse;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.HttpHostConnectException;

public class ActivityNotificationUtils 
{
	private static final String TAG = ActivityNotificationUtils.class.getName();
	
	/**
	 * The no-argument form gives the log-only variant.
	 */
	public static <VResult> CallableTask<VResult, VResult> errorCallback() 
	{
		return errorCallback(null);
	}
	
	public static <VResult> CallableTask<VResult, VResult> errorCallback(final Activity activity)
	{	
		// A null activity means no dialog can be shown, so errors are only printed.
		if(activity == null)
		{
			// without an activity errors are only logged
			return new CallableTask<VResult, VResult>() 
			{
				@Override
				public VResult call(Task<VResult> task) throws Exception 
				{
					VResult t;
					try 
					{							
						t = task.get();
					} 
					catch (ExecutionException ex) 
					{
						// Prints the exception that Task.findExceptionExcept returns for the
						// ExecutionException, or ex itself when that result is null.
						@SuppressWarnings("unchecked")
						Exception innerEx = Task.findExceptionExcept(ex, ExecutionException.class);
						
						if(innerEx != null)
							innerEx.printStackTrace();
						else
							ex.printStackTrace();
						
						// Calling get again lets the failure surface as this continuation's result
						// instead of being swallowed.
						t = task.get();
					}
					
					return t;
				}
			};

		}
		else
		{
			return new CallableTask<VResult, VResult>() 
			{
				@Override
				public VResult call(Task<VResult> task) throws Exception 
				{
					VResult t;
					
					try 
					{							
						t = task.get();
					} 
					catch (ExecutionException ex) 
					{
						// Once App.hasLeaved() is true, failures are only printed and no dialog is
						// opened.
						if (App.hasLeaved())
						{
							ex.printStackTrace();
							t = task.get();
						}
						else
						{
							// All three network types are searched up front. In the if chain
							// below, the more specific ones are tested first, because
							// UnknownHostException and HttpHostConnectException are themselves
							// IOExceptions.
							UnknownHostException unknownHostException = Task.findException(ex, UnknownHostException.class);
							HttpHostConnectException httpHostConnectException = Task.findException(ex, HttpHostConnectException.class);
							IOException ioException = Task.findException(ex, IOException.class);

							if(unknownHostException != null)
							{
								Logger.instance.w("System.err", "Error: " + "UnknownHostException");
								Logger.instance.w("System.err", "Message: " + unknownHostException.getMessage());
								unknownHostException.printStackTrace();
								ActivityNotificationUtils.showException(activity, unknownHostException);
							}
							else if(httpHostConnectException != null)
							{
								Logger.instance.w("System.err", "Error: " + "HttpHostConnectException");
								Logger.instance.w("System.err", "Message: " + httpHostConnectException.getMessage());
								httpHostConnectException.printStackTrace();
								ActivityNotificationUtils.showException(activity, httpHostConnectException);
							}
							else if(ioException != null)
							{
								Logger.instance.w("System.err", "Error: " + "IOException");
								Logger.instance.w("System.err", "Message: " + ioException.getMessage());
								ioException.printStackTrace();
								ActivityNotificationUtils.showException(activity, ioException);
							}
							else
							{
								// OAuth and then Codi exceptions are looked for only when no
								// network exception was found. The raw ExecutionException is the
								// last fallback.
								OAuthException oAuthException = Task.findException(ex, OAuthException.class);
								
								if(oAuthException != null)
								{
									Logger.instance.w("System.err", "Error: " + oAuthException.getError());
									Logger.instance.w("System.err", "Message: " + oAuthException.getMessage());
									oAuthException.printStackTrace();
									ActivityNotificationUtils.showException(activity, oAuthException);
								}
								else
								{
									CodiException codiException = Task.findException(ex, CodiException.class);
									
									if(codiException != null)
									{
										Logger.instance.w("System.err", "StatusCode: " + codiException.getStatusCode());
										Logger.instance.w("System.err", "StatusMessage: " + codiException.getMessage());
										codiException.printStackTrace();
										ActivityNotificationUtils.showException(activity, codiException);
									}
									else
									{
										ex.printStackTrace();
										ActivityNotificationUtils.showException(activity, ex);
									}
								}
							}
							
							// The error has already been shown; calling get again passes the
							// failure on to whatever follows this continuation.
							t = task.get();
						}
					} 
					
					return t;
				}
			};
		}
	}
	
	/**
	 * Chooses the user feedback by exception type. OAuth failures either show a message or clear
	 * the stored tokens. Codi failures are mapped by response type or message. Network failures
	 * open a dialog carrying the exit request code. Anything else gets the standard error. In the
	 * OAuth else-branch, the Codi branch (unless a case clears finishActivity) and the fallback
	 * branch, the activity is finished afterwards unless it is a top activity.
	 */
	public static void showException(Activity activity, Exception exception)
	{
		if(exception instanceof OAuthException)
		{
			OAuthException oauthException = (OAuthException)exception;
			
			// For invalid_grant, a null or empty message means account locked. Credential and PIN
			// texts are matched case-insensitively, while the network error type constants are
			// matched case-sensitively. Any other message also maps to account locked.
			if(oauthException.getError().equalsIgnoreCase("invalid_grant"))
			{
				if(StringUtils.IsNullOrEmpty(oauthException.getMessage()))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_account_locked, R.string.exception_account_locked);
				}
				else if(oauthException.getMessage().toLowerCase(Locale.getDefault()).contains("invalid username or password"))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_incorrect_credentials);
				}
				else if(oauthException.getMessage().toLowerCase(Locale.getDefault()).contains("invalid pin"))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_invalid_pin, R.string.exception_invalid_pin);
				}
				else if(oauthException.getMessage().contains(ErrorResponsePayload.TypeParameterError) ||
						oauthException.getMessage().contains(ErrorResponsePayload.TypeNetworkIdentityError) ||
						oauthException.getMessage().contains(ErrorResponsePayload.TypeUnknownIpAddressError))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_invalid_network, R.string.exception_invalid_network);
				}
				else
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_account_locked, R.string.exception_account_locked);
				}
			}
			else
			{
				// Any other OAuth error blanks both tokens and saves that state, so the stored
				// authentication no longer holds usable tokens. The event is tagged as a lost
				// login.
				Logger.instance.w(TAG, "Authentication context has been deleted because of an unspecified OAuthException");
				ServiceClientContextAuthentication.instance.setAuthToken("");
				ServiceClientContextAuthentication.instance.setRefreshToken("");
				ServiceClientContextAuthentication.instance.saveData();
				ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_invalid_grant);
				
				ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.LoginLost);
				
				if(!isTopActivity(activity))
				{
					Logger.instance.d(TAG, "Close activity after exception. Activity: " + activity.getClass().getName());
					activity.finish();
				}
			}
		}
		else if(exception instanceof CodiException)
		{
			// finishActivity starts as true. It is cleared for the forbidden-user-type case, where
			// processNgtvMigrated closes the activity itself after its dialog, and for the
			// no-EPG-data note.
			boolean finishActivity = true;
			ErrorResponse errorResponse = ((CodiException) exception).getResponse();
			
			if (errorResponse != null)
			{
				// Response types are compared case-insensitively. Messages are lowercased with the
				// default locale before the contains check, so a message constant with upper-case
				// letters could never match.
				if (ErrorResponsePayload.TypeMissingFeatureError.equalsIgnoreCase(errorResponse.getType()))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_no_wegepgfeature);
				}
				else if (ErrorResponsePayload.TypePowersaveActive.equalsIgnoreCase(errorResponse.getType()))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_action_not_possible_powersave);
				}
				else if (ErrorResponsePayload.TypeForbiddenUsertypeError.equalsIgnoreCase(errorResponse.getType()))
				{
					ActivityNotificationUtils.processNgtvMigrated(activity);
					finishActivity = false;
				}
				else if (!StringUtils.IsNullOrEmpty(errorResponse.getMessage()) && 
						errorResponse.getMessage().toLowerCase(Locale.getDefault()).contains(ErrorResponsePayload.MessageNoEpgData))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_note, R.string.exception_no_egp_data);
					finishActivity = false;
				}
				else if (!StringUtils.IsNullOrEmpty(errorResponse.getMessage()) && 
						errorResponse.getMessage().toLowerCase(Locale.getDefault()).contains(ErrorResponsePayload.MessageNoXdsDevices))
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header_note, R.string.exception_no_xds_devices);
				}
				else
				{
					ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_standard_error);
				}
			}					
			else
			{
				ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_standard_error);
			}
			
			// Finishing happens after the notification has been started, and never for
			// MainActivity or SplashActivity.
			if(finishActivity && !isTopActivity(activity))
			{
				Logger.instance.d(TAG, "Close activity after exception. Activity: " + activity.getClass().getName());
				activity.finish();
			}
		}
		else if((exception instanceof IOException) ||
				(exception instanceof UnknownHostException) ||
				(exception instanceof HttpHostConnectException))
		{
			// IOException also covers the other two types listed. These errors show a dialog
			// carrying the exit request code, and the activity is not finished here.
			DialogActivity.showDialog(activity, R.string.exception_header, R.string.exception_socket_message, R.id.Application_Exit_REQUEST_CODE);
		}
		else
		{
			// Fallback for any exception type not matched above.
			ActivityNotificationUtils.showNotification(activity, R.string.exception_header, R.string.exception_standard_error);
			
			if(!isTopActivity(activity))
			{
				Logger.instance.d(TAG, "Close activity after exception. Activity: " + activity.getClass().getName());
				activity.finish();
			}
		}
	}
	
	/**
	 * This and the three overloads below only forward to NotificationActivity.showDialog, with
	 * either resource ids or plain strings and an optional token.
	 */
	public static void showNotification(Activity activity, int resTitle, int resDescription)
	{
		NotificationActivity.showDialog(activity, resTitle, resDescription);
	}
	
	public static void showNotification(Activity activity, int resTitle, int resDescription, int token)
	{
		NotificationActivity.showDialog(activity, resTitle, resDescription, token);
	}
	
	public static void showNotification(Activity activity, String title, String message)
	{
		NotificationActivity.showDialog(activity, title, message);
	}
	
	public static void showNotification(Activity activity, String title, String message, String token)
	{
		NotificationActivity.showDialog(activity, title, message, token);
	}
	
	/**
	 * Runs three steps as chained tasks: log out, then show an OK/Cancel dialog, then open the
	 * link from resources if the user chose OK. Afterwards the activity is closed unless it is a
	 * top activity. unwrap flattens the task-of-task that the dialog step returns, so the last
	 * step receives the dialog result directly.
	 */
	private static void processNgtvMigrated(final Activity activity)
	{
		ApplicationClient.logout()
				.continueWith(new CallableTask<Task<ActivityResultData>, Void>()
				{
					@Override
					public Task<ActivityResultData> call(Task<Void> t) throws Exception
					{
						// If logout failed, get throws here, so the dialog and the later steps do
						// not run.
						t.get();
						return DialogActivity.showDialogAsync(activity, R.string.exception_ngtv_migrated_header, R.string.exception_ngtv_migrated_message, 
								R.string.exception_ngtv_migrated_ok, R.string.exception_ngtv_migrated_cancel);
					}			
				}, new HandlerExecutorService())
				.unwrap().continueWith(new CallableTask<Void, ActivityResultData>()
				{
					@Override
					public Void call(Task<ActivityResultData> t) throws Exception
					{
						// Only RESULT_OK opens the link in an ACTION_VIEW intent; any other result
						// just moves on to the finish check.
						if (t.get().resultCode == Activity.RESULT_OK)
						{
							Resources res = activity.getResources();
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.exception_ngtv_migrated_link))));
						}
						
						if(!isTopActivity(activity))
						{
							Logger.instance.d(TAG, "Close activity after exception. Activity: " + activity.getClass().getName());
							activity.finish();
						}
						
						return null;
					}					
				}, new HandlerExecutorService());
	}
	
	/**
	 * MainActivity and SplashActivity count as top activities and are never finished by these
	 * error handlers.
	 */
	private static boolean isTopActivity(Activity activity)
	{
		return (activity instanceof MainActivity || activity instanceof SplashActivity);
	}
}
