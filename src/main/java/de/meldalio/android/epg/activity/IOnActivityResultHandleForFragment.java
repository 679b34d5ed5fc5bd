package de.meldalio.android.epg.activity;

import android.content.Intent;

/**
 * A Interface for handling other ActivityResults inside the fragment.
 */
public interface IOnActivityResultHandleForFragment {

    /**
     * Handler for Other ActivityResults in the fragment.
     * 
     * @param requestCode
     *            RequestCode for the ActivityResult
     * @param resultCode
     *            ResultCode for the ActivityResult
     * @param data
     *            Data package for the ActivityResult
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data);

}
