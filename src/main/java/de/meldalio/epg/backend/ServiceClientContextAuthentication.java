/*
 * Holds a client's authentication and channel settings in memory: account credentials, tokens,
 * client id and scope, and favourite-channel choices. The constructor seeds client id and scope
 * from PlatformProperties. Apart from that, the setters and getters only store and return fields.
 * Every field carries a Gson @Expose marker, and only refreshToken is marked for both
 * serialization and deserialization. With a Gson instance that honors @Expose, the JSON form
 * therefore holds that token alone. clearAccountData resets the token, and
 * removeChannelConfigurations resets the channel settings.
 */
package de.meldalio.epg.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.meldalio.util.Log.Logger;

import java.util.List;

public class ServiceClientContextAuthentication {

	private static final String TAG = ServiceClientContextAuthentication.class.getName();
	
	@Expose(deserialize=false, serialize=false)
	private boolean atiTrackingEnabled;

	@Expose(deserialize=false, serialize=false)
	private String authToken;

	@Expose(deserialize=false, serialize=false)
	private String clientId;

	@Expose(deserialize=false, serialize=false)
	private String scope;

	@Expose(deserialize=false, serialize=false)
	private String installationId;

	@Expose(deserialize=false, serialize=false)
	private String jwtToken;
	
	@Expose(deserialize=false, serialize=false)
	private String lastUpdateInfo;
	
	@Expose(deserialize=false, serialize=false)
	private String password;
	
	@Expose(deserialize=false, serialize=false)
	private boolean persistRefreshToken;

	/**
	 * To store the refresh token persistently we need to make sure that we serialize the refresh token.
	 */
	@Expose(deserialize=true, serialize=true) @SerializedName("refreshToken")
	private String refreshToken;

	@Expose(deserialize=false, serialize=false)
	private boolean useFavouriteChannels;

	@Expose(deserialize=false, serialize=false)
	private List<String> userChannels;

	@Expose(deserialize=false, serialize=false)
	private String username;
	
	public static ServiceClientContextAuthentication instance;
	
	/**
	 * Gson calls this no-argument constructor when it builds an instance from JSON, so the
	 * PlatformProperties defaults are set again on every load. Since clientId and scope are never
	 * read from JSON, they hold those defaults unless a setter changes them afterwards.
	 */
	public ServiceClientContextAuthentication()
	{
		// load default clientId and scope from PlatformProperties
		setClientId(PlatformProperties.getClientId());
		setScope(PlatformProperties.getScope());
	}
	
	public boolean getAtiTrackingEnabled() {
		return this.atiTrackingEnabled;
	}

	public String getAuthToken() {
		return this.authToken;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getScope() {
		return this.scope;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getJwtToken() {
		return this.jwtToken;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public boolean getUseFavouriteChannels() {
		return this.useFavouriteChannels;
	}

	public List<String> getUserChannels() {
		return this.userChannels;
	}

	public String getUsername() {
		return this.username;
	}

	public String getInstallationId() {
		return this.installationId;
	}
	
	public boolean isPersistRefreshToken() {
		return persistRefreshToken;
	}

	public void loadData()
	{
		Logger.instance.d(TAG,"load data");
		
	}
	
	/**
	 * Afterwards userChannelsContainChannelId returns false for every id, because the list is
	 * null.
	 */
	public void removeChannelConfigurations()
	{
		this.userChannels = null;
		this.useFavouriteChannels = false;
	}

	/**
	 * Resets only the refresh token and its persist flag; authToken, jwtToken, username and
	 * password keep their values.
	 */
	public void clearAccountData()
	{
		Logger.instance.d(TAG,"clear account data");
		this.setPersistRefreshToken(false);
		this.setRefreshToken(null);
	}
	
	public void saveData() 
	{
		Logger.instance.d(TAG,"save data");
	}

	public void setAtiTrackingEnabled(boolean value) {
		this.atiTrackingEnabled = value;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setJwtToken(String jwtToken) {
		this.jwtToken = jwtToken;
	}
	
	public void setPersistRefreshToken(boolean persistRefreshToken) {
		this.persistRefreshToken = persistRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setUseFavouriteChannels(boolean useFavouriteChannels) {
		this.useFavouriteChannels = useFavouriteChannels;
	}

	public void setUserChannels(List<String> userChannels) {
		this.userChannels = userChannels;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setInstallationId(String installationId)
	{
		this.installationId = installationId;
	}

	/**
	 * Compares ignoring case, so with channels ["abc", "Def"] a call with "DEF" returns true. A
	 * null or empty list gives false, and a null channelId matches nothing because
	 * equalsIgnoreCase(null) is false. A null entry in the list throws NullPointerException when
	 * the loop reaches it.
	 */
	public boolean userChannelsContainChannelId(String channelId) 
	{
		if (null != this.userChannels && this.userChannels.size() > 0)
		{
			for (String userChannel : this.userChannels)
				if (userChannel.equalsIgnoreCase(channelId))
					return true;
		}
		return false;
	}

	public void setLastUpdateInfo(String lastUpdateInfo) 
	{
		this.lastUpdateInfo  = lastUpdateInfo;
	}

	public String getLastUpdateInfo()
	{
		return this.lastUpdateInfo;
	}
	
}
