/*
 * Asks the user for a PIN and returns the string that ApplicationClient.checkUserPin yields for
 * it. onClick sends a non-empty PIN to the check and, in a continuation run through a
 * HandlerExecutorService, puts the result under EXTRA_USERTOKEN with RESULT_OK and finishes; an
 * empty field shows a notification instead. onCreate focuses the field and opens the soft keyboard
 * from a delayed task, and the back key ends the screen with RESULT_CANCELED.
 */
package de.meldalio.android.epg.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

public class UserPinActivity extends BaseActionBarActivity implements View.OnClickListener
{
    @Annotations.ViewMapping(resourceId = R.id.userpin_positiveButton)
    private Button   positiveButton;

    @Annotations.ViewMapping(resourceId = R.id.userpin_pinfield)
    private TextView pinField;

    public static final int          	USERPIN_REQUEST_CODE       	= 9;
    
    private static final String         TAG                       	= UserPinActivity.class.getName();

    public static final String       	EXTRA_USERTOKEN           	= TAG + ".extraUserToken";
    
    @Override
    public void onClick(View v)
    {
        String userPin = pinField.getText().toString();
        if (!(StringUtils.IsNullOrEmpty(userPin)))
        {
            // task.get() throws if the check failed, so setResult and finish are then skipped and
            // the failure passes on to the ActivityNotificationUtils.errorCallback continuation
            // chained after this one.
            ApplicationClient.checkUserPin(userPin).continueWith(new CallableTask<Void, String>()
            {
                @Override
                public Void call(Task<String> task) throws Exception
                {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_USERTOKEN, task.get());
                    setResult(RESULT_OK, result);
                    finish();
                    return null;
                }
            }, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());

        }
        else
        {
            // Empty input never reaches the PIN check; the screen stays open for another try.
            showNotification(R.string.userpin_error_header, R.string.userpin_error_message);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userpin_dialog);
        initializeView();
        setActionBarTitle(R.string.userpin_actionbar_title);

        this.positiveButton.setOnClickListener(this);
        
        // Focus and keyboard are requested in a continuation after delay(300) rather than directly
        // in onCreate; like the click handling, it runs through a HandlerExecutorService.
        Task.fromResult((Void) null).delay(300).continueWith(new CallableTask<Void, Void>()
        {
            @Override
            public Void call(Task<Void> task) throws Exception
            {
                task.get(); // rethrow exceptions
                
                pinField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT); 
                
                return null;
            }
        }, new HandlerExecutorService());
    }

    /**
     * Event will be raised after a key is pressed and released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // End this activity
                setResult(RESULT_CANCELED);
                finish();
                // Returning true marks the back key-up as handled here; every other key falls
                // through to the superclass.
                isHandled = true;
                break;
            default:
                isHandled = super.onKeyUp(keyCode, event);
                break;
        }

        return isHandled;
    }
}
