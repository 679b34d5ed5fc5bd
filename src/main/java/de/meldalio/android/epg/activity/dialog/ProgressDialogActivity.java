/*
 * Shows a header and message with a progress layout and no buttons, as its own activity launched
 * for a result. showDialog resolves resource ids to text, puts header and message into the intent
 * and launches with a random request code, which it returns to the caller; onCreate copies both
 * texts into the views.
 */
package de.meldalio.android.epg.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseActivity;
import de.meldalio.android.epg.annotations.Annotations;

import java.util.Random;

public class ProgressDialogActivity extends BaseActivity
{
    @Annotations.ViewMapping(resourceId = R.id.dialog_header)
    private TextView       headerTextView;

    @Annotations.ViewMapping(resourceId = R.id.dialog_message)
    private TextView       messageTextView;

    private static Random random             = new Random();

    private static final String      EXTRA_HEADER 	 = "extraHeader";

    private static final String      EXTRA_MESSAGE	 = "extraMessage";

    public static int showDialog(Activity context, int headerId, int messageId)
    {
        return showDialog(context, context.getText(headerId).toString(), context.getText(messageId).toString());
    }

    public static int showDialog(Activity context, int headerId, int messageId, int token)
    {
        return showDialog(context, context.getText(headerId).toString(), context.getText(messageId).toString(), Integer.toString(token));
    }

    public static int showDialog(Activity context, String header, String message)
    {
        return showDialog(context, header, message, "");
    }

    public static int showDialog(Activity context, String header, String message, String token)
    {
        // random.nextInt(65535) already lies in 0 to 65534, so Math.abs leaves the value unchanged
        // and the id always fits in that range.
        int progressID = Math.abs(random.nextInt(65535));
        Intent intent = new Intent(context, ProgressDialogActivity.class);

        intent.putExtra(EXTRA_HEADER, header);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The random id doubles as request code, so the returned value is what the caller sees as
        // requestCode for this dialog.
        context.startActivityForResult(intent, progressID);
        context.overridePendingTransition(R.anim.alpha, R.anim.hold);
        
        return progressID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
        initializeView();
        
        String header = this.getIntent().getStringExtra(EXTRA_HEADER);
        String message = this.getIntent().getStringExtra(EXTRA_MESSAGE);
        this.headerTextView.setText(header);
        this.messageTextView.setText(message);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sets the fade-out used when this dialog goes away, matching the fade-in set at launch.
        this.overridePendingTransition(R.anim.hold, R.anim.alpha_revert);
    }
}
