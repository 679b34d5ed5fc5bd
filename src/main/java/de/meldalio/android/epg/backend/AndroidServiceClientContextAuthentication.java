/*
 * Stores authentication and user settings in the private "AppSettings" shared preferences, adding
 * to the base class's loadData and saveData. loadData reads the installation id first, and creates
 * a random one when none is stored, because the device key that decrypts the stored refresh token
 * is obtained for that id. The other values are parsed from strings, and the user channels are
 * kept as a JSON list. saveData writes every value back as strings and commits them together,
 * encrypting the refresh token with the same installation-id key.
 */
package de.meldalio.android.epg.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.meldalio.StringUtils;
import de.meldalio.android.epg.App;
import de.meldalio.android.security.EncryptionUtils;
import de.meldalio.android.security.SecurityProviderV2;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.util.Log.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class AndroidServiceClientContextAuthentication extends ServiceClientContextAuthentication {
	private static final String TAG = AndroidServiceClientContextAuthentication.class.getName();
	public static final String PREFS_NAME = "AppSettings";
	private static final String PreferencesKeyRefreshToken = "refreshToken";
	private static final String PreferencesKeyUserChannels = "userChannels";
	private static final String PreferencesKeyUseFavouriteChannels = "useFavouriteChannels";
	private static final String PreferencesKeyAtiTrackingEnabled = "atiTrackingEnabled";
	private static final String PreferencesKeyInstallationId = "installationId";
	private static final String PreferencesKeyLastUpdateInfo = "lastUpdateInfo";

	@Override
	public void loadData() {
		super.loadData();

		// Access the device's key-value storage
		SharedPreferences settings = App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String installationId = settings.getString(PreferencesKeyInstallationId, null);

		// A newly generated id is only held in memory here; it reaches storage when saveData
		// writes it.
		if(StringUtils.IsNullOrEmpty(installationId)){
			installationId = SecurityProviderV2.getRandomId();
		}
		setInstallationId(installationId);

		String refreshToken = settings.getString(PreferencesKeyRefreshToken, null);
		if (!StringUtils.IsNullOrEmpty(refreshToken)) {
			try {
				// If decryption throws, the token becomes empty, which below also turns
				// persistence off.
				refreshToken = EncryptionUtils.decrypt(SecurityProviderV2.getSecretKeyDevice(getInstallationId()), refreshToken);
			} catch (Exception e) {
				e.printStackTrace();
				refreshToken = "";
			} 
		}

		// prepare JSON serialization engine
		Gson serializer = new GsonBuilder().create();
		Type type;

		// load user channels, if exists
		String userChannelsJson = settings.getString(PreferencesKeyUserChannels, null);
		if (!StringUtils.IsNullOrEmpty(userChannelsJson)) {
			type = new TypeToken<List<String>>(){}.getType();
			// A stored list replaces the user channels; with no entry, setUserChannels is not
			// called at all.
			setUserChannels(serializer.<List<String>> fromJson(userChannelsJson, type));
		}

		// load use favourite channels, if exists
		String useFavouriteChannels = settings.getString(PreferencesKeyUseFavouriteChannels, null);
		if (!StringUtils.IsNullOrEmpty(useFavouriteChannels)) {
			// Boolean.valueOf yields true only for "true" ignoring case; any other text becomes
			// false.
			setUseFavouriteChannels(Boolean.valueOf(useFavouriteChannels));
		}

		// Defaults to "true", so tracking counts as enabled until a value has been saved.
		String atiTrackingEnabled = settings.getString(PreferencesKeyAtiTrackingEnabled, "true");
		if (!StringUtils.IsNullOrEmpty(atiTrackingEnabled)) {
			setAtiTrackingEnabled(Boolean.valueOf(atiTrackingEnabled));
		}

		Logger.instance.d(TAG, "Load RefreshToken: " + (StringUtils.IsNullOrEmpty(refreshToken) ? "<empty>" : "<present>"));
		setRefreshToken(refreshToken);
		// Persistence follows whether a token was loaded: a stored token keeps being saved, and an
		// empty or undecryptable one is not.
		setPersistRefreshToken(!StringUtils.IsNullOrEmpty(refreshToken));
		
		String lastUpdateInfo = settings.getString(PreferencesKeyLastUpdateInfo, null);
		if (!StringUtils.IsNullOrEmpty(lastUpdateInfo)) {
			setLastUpdateInfo(lastUpdateInfo);
		}
	}

	@Override
	public void saveData() {
		super.saveData();
		// prepare JSON serialization engine
		Gson serializer = new GsonBuilder().create();
		Type type;

		// Access the device's key-value storage
		SharedPreferences settings = App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		String refreshToken = "";

		// When persistence is off, the empty string is encrypted and stored, overwriting any
		// earlier token.
		if (isPersistRefreshToken()) {
			refreshToken = getRefreshToken();
		}

		Logger.instance.d(TAG, "Save RefreshToken: " + (StringUtils.IsNullOrEmpty(refreshToken) ? "<empty>" : "<present>"));

		try {
			// If getting the key or encrypting throws, the error is printed and this entry keeps
			// its old value while the other edits are still committed.
			editor.putString(PreferencesKeyRefreshToken, EncryptionUtils.encrypt(SecurityProviderV2.getSecretKeyDevice(getInstallationId()), refreshToken));
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// With null user channels the JSON stored earlier is kept, not removed.
		if (getUserChannels() != null) {
			// save user channels as JSON in key-value-storage
			type = new TypeToken<List<String>>(){}.getType();
			String userChannelsJson = serializer.toJson(getUserChannels(), type);
			Logger.instance.d(TAG, "Save UserChannels: " + userChannelsJson);
			editor.putString(PreferencesKeyUserChannels, userChannelsJson);
		}

		// save use favourite channels in key-value-storage
		Logger.instance.d(TAG, "Save UseFavouriteChannels: " + getUseFavouriteChannels());
		editor.putString(PreferencesKeyUseFavouriteChannels, String.valueOf(getUseFavouriteChannels()));

		//save ati tracking enabled
		editor.putString(PreferencesKeyAtiTrackingEnabled, String.valueOf(getAtiTrackingEnabled()));
		
		//save installationId
		editor.putString(PreferencesKeyInstallationId, getInstallationId());
		
		//save update info
		editor.putString(PreferencesKeyLastUpdateInfo, getLastUpdateInfo());
		// commit() writes the edits synchronously before returning.
		editor.commit();
	}
}
