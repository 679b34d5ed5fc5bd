/*
 * Carries the request code, result code and intent of an activity result, or an int marker for a
 * task chain.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The result of an activity started with startActivityForResultAsync, or a marker result that
 * steers a task chain through customDataInt (its resultCode is RESULT_CANCELED, never RESULT_OK).
 */
public class ActivityResultData
{
	public final int requestCode;
	public final int resultCode;
	public final Intent data;
	/**
	 * Not final, so the marker constructor can set it after delegating; results made from an
	 * activity keep it at 0.
	 */
	public int customDataInt;

	public ActivityResultData(int requestCode, int resultCode, Intent data)
	{
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public ActivityResultData(int customDataInt)
	{
		this(0, Activity.RESULT_CANCELED, null);
		this.customDataInt = customDataInt;
	}
}
