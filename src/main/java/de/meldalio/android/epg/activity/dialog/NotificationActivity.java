/*
 * Shows a one-button notice as its own activity and keeps at most one notice open per token. A
 * static set, activeNotifications, holds the token of each notice that was started and is not yet
 * destroyed; the synchronized launchers check and add to it, and onDestroy removes the token
 * again. The synchronous showDialog skips a repeated token silently, while showDialogAsync throws
 * InvalidParameterException for it. The message can be rendered as HTML with clickable links, and
 * confirming a notice whose token matches R.id.Application_Exit_REQUEST_CODE calls
 * App.setCrashed(true).
 */
package de.meldalio.android.epg.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BaseActivity;
import de.meldalio.android.epg.activity.IBaseActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.util.concurrent.Task;

import java.security.InvalidParameterException;
import java.util.HashSet;

public class NotificationActivity extends BaseActivity implements View.OnClickListener
{
    @Annotations.ViewMapping(resourceId = R.id.dialog_header)
    private TextView                       headerTextView;

    @Annotations.ViewMapping(resourceId = R.id.dialog_message)
    private TextView                       messageTextView;

    @Annotations.ViewMapping(resourceId = R.id.dialog_positiveButton)
    private Button                         positiveButton;

    /**
     * Read from the launch intent in onCreate; onClick compares it and onDestroy uses it to
     * release the slot in activeNotifications.
     */
    private String                         token;

    private static final String            TAG              = NotificationActivity.class.getName();

    private static final String            EXTRA_TOKEN      = TAG + ".extraToken";

    private static final String            EXTRA_HEADER     = TAG + ".extraHeader";

    private static final String            EXTRA_MESSAGE    = TAG + ".extraMessage";

    private static final String            EXTRA_HTML       = TAG + ".extraHtml";

    /**
     * Shared by all instances and launch calls; since callers without a token pass "", such
     * notices share one slot, so a second untagged notice is dropped while the first is still
     * alive.
     */
    private static HashSet<String>         activeNotifications = new HashSet<String>();

    public static void showDialog(Activity context, int header, int message)
    {
        NotificationActivity.showDialog(context, context.getText(header).toString(), context.getText(message).toString());
    }

    /**
     * The int token becomes its decimal string, the same form onClick compares against.
     */
    public static void showDialog(Activity context, int header, int message, int token)
    {
        NotificationActivity.showDialog(context,
                                        context.getText(header).toString(),
                                        context.getText(message).toString(),
                                        Integer.toString(token));
    }

    public static void showDialog(Activity context, String header, String message)
    {
        NotificationActivity.showDialog(context, header, message, "");
    }

    /**
     * Synchronized on the class so the contains check and the add are not interleaved by another
     * launcher. The token is registered before the launch, and request code 0 is used for every
     * notice.
     */
    public static synchronized void showDialog(Activity context, String header, String message, String token)
    {
    	if (!NotificationActivity.activeNotifications.contains(token))
    	{
    		NotificationActivity.activeNotifications.add(token);
            Intent intent = new Intent(context, NotificationActivity.class);
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(EXTRA_HEADER, header);
            intent.putExtra(EXTRA_MESSAGE, message);
            context.startActivityForResult(intent, 0);
    		context.overridePendingTransition(R.anim.alpha, R.anim.hold);
    	}
    }

    public static Task<ActivityResultData> showDialogAsync(Activity context, int header, int message)
    {
        return NotificationActivity.showDialogAsync(context,
                                                    context.getText(header).toString(),
                                                    context.getText(message).toString());
    }

    public static Task<ActivityResultData> showDialogAsync(Activity context, String header, String message)
    {
        // Plain-text notice with the shared empty token.
        return NotificationActivity.showDialogAsync(context, header, message, "", false);
    }

    public static Task<ActivityResultData> showDialogAsync(Activity context, String header, String message, boolean showAsHtml)
    {
        return NotificationActivity.showDialogAsync(context, header, message, "", showAsHtml);
    }

    /**
     * Throws InvalidParameterException both when the token is already active and when the context
     * is not an IBaseActivity; only on success is the token added and the Task from
     * startActivityForResultAsync returned.
     */
    public static synchronized Task<ActivityResultData> showDialogAsync(Activity context,
                                                           String header,
                                                           String message,
                                                           String token,
                                                           boolean showAsHtml)
    {
    	if (!NotificationActivity.activeNotifications.contains(token))
    	{
            Intent intent = new Intent(context, NotificationActivity.class);
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(EXTRA_HEADER, header);
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_HTML, showAsHtml);

            if (context instanceof IBaseActivity)
            {
                // Registered only when the notice starts, as onDestroy is what frees the token.
                NotificationActivity.activeNotifications.add(token);
                IBaseActivity baseActivity = (IBaseActivity) context;
                Task<ActivityResultData> result = baseActivity.startActivityForResultAsync(intent, 0);
                context.overridePendingTransition(R.anim.alpha, R.anim.hold);
                return result;
            }
    	}
        throw new InvalidParameterException("context");        
    }

    @Override
    public void onClick(View v)
    {
        // Only the positive button sets RESULT_OK; any other view finishes with the default
        // RESULT_CANCELED.
        if (v == positiveButton)
        {
            setResult(RESULT_OK);
            
            // Matches a token passed through an int overload as
            // R.id.Application_Exit_REQUEST_CODE, whose decimal string is compared here without
            // regard to case.
            if (token.equalsIgnoreCase(Integer.toString(R.id.Application_Exit_REQUEST_CODE)))
            {
                App.setCrashed(true);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        initializeView();
        this.token = getIntent().getStringExtra(EXTRA_TOKEN);
        String header = getIntent().getStringExtra(EXTRA_HEADER);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // Defaults to false, which is also what every notice from the synchronous showDialog gets,
        // since it never sets this extra.
        boolean showAsHtml = getIntent().getBooleanExtra(EXTRA_HTML, false);

        positiveButton.setOnClickListener(this);
        headerTextView.setText(header);
        if (showAsHtml)
        {
            messageTextView.setText(Html.fromHtml(message));
            // Without LinkMovementMethod the links produced by Html.fromHtml would show but not
            // react to taps.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            this.messageTextView.setText(message);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        this.overridePendingTransition(R.anim.hold, R.anim.alpha_revert);
    }
    
    @Override
    protected void onDestroy()
    {
    	// Frees the token so a later notice with the same token can be shown again; a notice that
    	// is never destroyed keeps its token blocked.
    	if (NotificationActivity.activeNotifications.contains(token))
    	{
    		NotificationActivity.activeNotifications.remove(token);
    	}
    	super.onDestroy();
    }
}
