/*
 * Moves settings from the old epg SQLite database into the ServiceClientContextAuthentication
 * singleton, then deletes that database. It reads the encrypted refresh token and
 * favourite-channel flag from the properties table and decrypts them with SecurityProviderV1's
 * SIM-based and device-based keys. It also collects the user's channel IDs and saves the
 * singleton, and it removes the database last. If no database exists, nothing happens.
 */
package de.meldalio.android.security;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.meldalio.StringUtils;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.upgrade.EpgSQLiteOpenHelper;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;

import java.util.ArrayList;
import java.util.List;

public class SettingsMigrationV1
{
    /**
     * migrate version 1 settings from the old epg database
     */
    public static void migrateData() {
        EpgSQLiteOpenHelper epgSQLiteOpenHelper = new EpgSQLiteOpenHelper(App.getAppContext());
        String userRefreshToken = null;
        String useFavouriteChannels = null;

        try {
            List<String> userChannels = new ArrayList<String>();
            // Any exception inside this block is only printed, which skips every later step, so
            // the old database is kept whenever reading, decrypting or saving fails.
            if (epgSQLiteOpenHelper.dbExists()) {
                SQLiteDatabase epgDatabase = epgSQLiteOpenHelper.getReadableDatabase();

                Cursor dataCursor = epgDatabase.query("properties", new String[] { "propertyValue" }, "propertyName=?", new String[] { "userRefreshToken" }, null, null, null);
                if (dataCursor.moveToFirst()) {
                    userRefreshToken = dataCursor.getString(dataCursor.getColumnIndex("propertyValue"));
                    if (!StringUtils.IsNullOrEmpty(userRefreshToken)) {
                        // The refresh token uses the key that includes the SIM serial, while the
                        // favourite flag below uses the device-only key; swapping them would
                        // decrypt with the wrong key.
                        userRefreshToken = EncryptionUtils.decrypt(SecurityProviderV1.getSecretKeySim(),userRefreshToken);
                    }
                }
                dataCursor.close();
                dataCursor = epgDatabase.query("properties", new String[] { "propertyValue" }, "propertyName=?", new String[] { "useFavouriteChannels" }, null, null, null);
                if (dataCursor.moveToFirst()) {
                    useFavouriteChannels = dataCursor.getString(dataCursor.getColumnIndex("propertyValue"));
                    if (!StringUtils.IsNullOrEmpty(useFavouriteChannels)) {
                        useFavouriteChannels = EncryptionUtils.decrypt(SecurityProviderV1.getSecretKeyDevice(),useFavouriteChannels);
                    }
                }
                dataCursor.close();
                // Only channels with a non-null, non-zero userChannelIndex are taken, sorted by
                // that index, so the list keeps the user's order; with no matches it stays empty
                // and is still passed on.
                dataCursor = epgDatabase.query("channel", new String[] { "channelId" }, "userChannelIndex IS NOT NULL AND userChannelIndex != 0", null, null, null, "userChannelIndex");
                if (dataCursor.moveToFirst()) {
                    do {
                        userChannels.add(dataCursor.getString(dataCursor.getColumnIndex("channelId")));
                    } while (dataCursor.moveToNext());
                }
                dataCursor.close();

                //close epg database
                epgDatabase.close();

                // update data in authentication context and save it
                if (!StringUtils.IsNullOrEmpty(userRefreshToken)) {
                    ServiceClientContextAuthentication.instance.setRefreshToken(userRefreshToken);
                    //as previous storage place was sqlite database we know that refresh token always was persisted
                    ServiceClientContextAuthentication.instance.setPersistRefreshToken(true);
                }
                // Only the exact decrypted value 1 enables favourites; a missing row, an empty
                // value or anything else sets it to false.
                ServiceClientContextAuthentication.instance.setUseFavouriteChannels("1".equals(useFavouriteChannels));
                ServiceClientContextAuthentication.instance.setUserChannels(userChannels);
                ServiceClientContextAuthentication.instance.saveData();

                //remove epg database
                epgSQLiteOpenHelper.deleteDb();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
