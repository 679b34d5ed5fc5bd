/*
 * Shows a modal two-button confirmation as its own activity, started for a result by the calling
 * activity. Every showDialog overload turns resource ids into text and ends in the six-argument
 * builder, which packs header, message, token and button labels into intent extras.
 * showDialogAsync does the same but hands the launch to IBaseActivity.startActivityForResultAsync
 * and returns its Task. onCreate unpacks those extras into the views, and onClick answers
 * RESULT_OK or RESULT_CANCELED with the token echoed back before finishing. Fade animations are
 * set right after each launch and again in onPause for the exit.
 */
package de.meldalio.android.epg.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BaseActivity;
import de.meldalio.android.epg.activity.IBaseActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.util.concurrent.Task;

import java.security.InvalidParameterException;

public class DialogActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Compared by reference in onClick to pick RESULT_OK; its label comes from
     * EXTRA_POSITIVE_BUTTON_TEXT when that is non-empty.
     */
    @Annotations.ViewMapping(resourceId = R.id.dialog_positiveButton)
    private Button   positiveButton;

    /**
     * Compared by reference in onClick to pick RESULT_CANCELED.
     */
    @Annotations.ViewMapping(resourceId = R.id.dialog_negativeButton)
    private Button   negativeButton;

    @Annotations.ViewMapping(resourceId = R.id.dialog_header)
    private TextView headerTextView;

    @Annotations.ViewMapping(resourceId = R.id.dialog_message)
    private TextView messageTextView;
    /**
     * Taken from the launch intent in onCreate and copied unchanged into every result intent, so a
     * caller can tell which dialog answered; overloads without a token send an empty string.
     */
    private String   token;

    private static final String      TAG                       = DialogActivity.class.getName();

    /**
     * Every launch from this class uses this one request code, so a caller with several dialogs
     * must tell the answers apart by EXTRA_TOKEN in the result data.
     */
    public static final int          DIALOG_REQUEST_CODE       = 65042;

    /**
     * Public because callers read the echoed token from the result intent under this key; the
     * class-name prefix keeps these keys apart from other extras on the same intent.
     */
    public static final String       EXTRA_TOKEN               = TAG + ".extraToken";

    private static final String      EXTRA_HEADER              = TAG + ".extraHeader";

    private static final String      EXTRA_MESSAGE             = TAG + ".extraMessage";

    /**
     * An empty label, as the shorter overloads pass, leaves the button text from the layout in
     * place; see onCreate.
     */
    private static final String      EXTRA_POSITIVE_BUTTON_TEXT = TAG + ".positiveButtonText";

    private static final String      EXTRA_NEGATIVE_BUTTON_TEXT = TAG + ".negativeButtonText";

    /**
     * Resource-id overloads resolve each id with getText(...).toString() on the calling activity
     * before delegating, so an unknown id fails here, before any intent is built.
     */
    public static void showDialog(final Activity context, final int headerId, final int messageId)
    {
        DialogActivity.showDialog(context, context.getText(headerId).toString(), context.getText(messageId).toString());
    }

    /**
     * The int token is sent as its decimal string, so token 7 comes back in the result as "7".
     */
    public static void showDialog(final Activity context, final int headerId, final int messageId, int token)
    {
        DialogActivity.showDialog(context, context.getText(headerId).toString(), context.getText(messageId).toString(), Integer.toString(token));
    }

    public static void showDialog(final Activity context, final int headerId, final int messageId, final int positiveButtonTextId, final int negativeButtonTextId)
    {
        DialogActivity.showDialog(context,
                                  context.getText(headerId).toString(),
                                  context.getText(messageId).toString(),
                                  "",
                                  context.getText(positiveButtonTextId).toString(),
                                  context.getText(negativeButtonTextId).toString());
    }

    public static void showDialog(final Activity context,
                                  final int headerId,
                                  final int messageId,
                                  final int token,
                                  final int positiveButtonTextId,
                                  final int negativeButtonTextId)
    {
        DialogActivity.showDialog(context,
                                  context.getText(headerId).toString(),
                                  context.getText(messageId).toString(),
                                  Integer.toString(token),
                                  context.getText(positiveButtonTextId).toString(),
                                  context.getText(negativeButtonTextId).toString());
    }

    /**
     * Without a token or labels, this ends in the builder with "" for all three, giving an
     * untagged dialog with the layout's own button texts.
     */
    public static void showDialog(Activity context, String header, String message)
    {
        DialogActivity.showDialog(context, header, message, "");
    }

    public static void showDialog(Activity context, String header, String message, String token)
    {
        DialogActivity.showDialog(context, header, message, token, "", "");
    }

    public static void showDialog(final Activity context, String header, String message, String positiveButtonText, String negativeButtonText)
    {
        DialogActivity.showDialog(context, header, message, "", positiveButtonText, negativeButtonText);
    }

    /**
     * All synchronous overloads end here. overridePendingTransition has to follow
     * startActivityForResult, as it only changes the animation of the transition just started.
     */
    public static void showDialog(final Activity context, String header, String message, String token, String positiveButtonText, String negativeButtonText)
    {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(EXTRA_HEADER, header);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_POSITIVE_BUTTON_TEXT, positiveButtonText);
        intent.putExtra(EXTRA_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        context.startActivityForResult(intent, DIALOG_REQUEST_CODE);
        context.overridePendingTransition(R.anim.alpha, R.anim.hold);
    }

    /**
     * Same resolution as showDialog, but each async path ends in the six-argument variant below,
     * which needs an IBaseActivity caller.
     */
    public static Task<ActivityResultData> showDialogAsync(final Activity context, final int headerId, final int messageId)
    {
        return DialogActivity.showDialogAsync(context, context.getText(headerId).toString(), context.getText(messageId).toString());
    }

    public static Task<ActivityResultData> showDialogAsync(final Activity context, String header, String message)
    {
        return DialogActivity.showDialogAsync(context, header, message, "");
    }

    public static Task<ActivityResultData> showDialogAsync(Activity context, String header, String message, String token)
    {
        return DialogActivity.showDialogAsync(context, header, message, token, "", "");
    }

    public static Task<ActivityResultData> showDialogAsync(final Activity context,
                                                           String header,
                                                           String message,
                                                           final String positiveButtonText,
                                                           String negativeButtonText)
    {
        return DialogActivity.showDialogAsync(context, header, message, "", positiveButtonText, negativeButtonText);
    }

    public static Task<ActivityResultData> showDialogAsync(final Activity context,
                                                           final int headerId,
                                                           final int messageId,
                                                           final int positiveButtonTextId,
                                                           final int negativeButtonTextId)
    {
        return DialogActivity.showDialogAsync(context,
                                              context.getText(headerId).toString(),
                                              context.getText(messageId).toString(),
                                              "",
                                              context.getText(positiveButtonTextId).toString(),
                                              context.getText(negativeButtonTextId).toString());
    }

    /**
     * Builds the same intent as the synchronous builder and returns the Task from
     * startActivityForResultAsync; a context that is not an IBaseActivity gets
     * InvalidParameterException and no dialog is shown.
     */
    public static Task<ActivityResultData> showDialogAsync(final Activity context,
                                                           String header,
                                                           String message,
                                                           String token,
                                                           final String positiveButtonText,
                                                           String negativeButtonText)
    {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(EXTRA_HEADER, header);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_POSITIVE_BUTTON_TEXT, positiveButtonText);
        intent.putExtra(EXTRA_NEGATIVE_BUTTON_TEXT, negativeButtonText);

        if (context instanceof IBaseActivity)
        {
            IBaseActivity baseActivity = (IBaseActivity) context;
            Task<ActivityResultData> result = baseActivity.startActivityForResultAsync(intent, DIALOG_REQUEST_CODE);
            // As in showDialog, the transition only applies right after the launch.
            context.overridePendingTransition(R.anim.alpha, R.anim.hold);
            return result;
        }
        else
        {
            throw new InvalidParameterException("context");
        }
    }

    @Override
    public void onClick(View v)
    {
        // A new intent per click carries the token back even on cancel, so the caller learns which
        // dialog was dismissed.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TOKEN, token);
        if (v == positiveButton)
        {
            setResult(RESULT_OK, intent);
        }
        else if (v == negativeButton)
        {
            setResult(RESULT_CANCELED, intent);
        }
        // Finishes for any view; a click from a view other than the two buttons sets no result,
        // which Android reports as RESULT_CANCELED without this intent.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog);
        initializeView();
        // Missing extras come back as null, which the IsNullOrEmpty checks below treat like "".
        this.token = this.getIntent().getStringExtra(EXTRA_TOKEN);
        String header = this.getIntent().getStringExtra(EXTRA_HEADER);
        String message = this.getIntent().getStringExtra(EXTRA_MESSAGE);
        String positiveButtonText = this.getIntent().getStringExtra(EXTRA_POSITIVE_BUTTON_TEXT);
        String negativeButtonText = this.getIntent().getStringExtra(EXTRA_NEGATIVE_BUTTON_TEXT);

        this.positiveButton.setOnClickListener(this);
        // Labels are only applied when non-empty, so the "" that the shorter overloads send keeps
        // the layout's default text.
        if (!StringUtils.IsNullOrEmpty(positiveButtonText))
        {
            this.positiveButton.setText(positiveButtonText);
        }
        this.negativeButton.setOnClickListener(this);
        if (!StringUtils.IsNullOrEmpty(negativeButtonText))
        {
            this.negativeButton.setText(negativeButtonText);
        }
        this.headerTextView.setText(header);
        // The header is hidden with GONE rather than left blank, so a call with an empty header
        // takes no space above the message.
        if (StringUtils.IsNullOrEmpty(header))
        {
            this.headerTextView.setVisibility(View.GONE);
        }
        this.messageTextView.setText(message);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sets the exit animation for when the dialog goes away, matching the enter animation
        // chosen at launch.
        this.overridePendingTransition(R.anim.hold, R.anim.alpha_revert);
    }
}
