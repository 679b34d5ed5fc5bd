/*
 * Wraps the old epg.db so it can be found with dbExists and removed with deleteDb; the schema
 * callbacks do nothing.
 */
package de.meldalio.android.epg.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The settings database of app version 1, read once by SettingsMigrationV1 and then deleted. It
 * is never created here: dbExists tells whether an old one is present.
 */
public class EpgSQLiteOpenHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "epg.db";

	private final Context context;

	public EpgSQLiteOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	public boolean dbExists()
	{
		return context.getDatabasePath(DATABASE_NAME).exists();
	}

	public void deleteDb()
	{
		// Closed first so that no open connection of this helper remains when the file is deleted.
		close();
		context.deleteDatabase(DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Overridden empty because SQLiteOpenHelper's default onDowngrade throws, which a file with a
	 * higher version would trigger.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
