/*
 * Builds the Android client context, setting a user agent from app version, Android release and
 * device model, plus the given device id.
 */
package de.meldalio.android.epg.backend;

import de.meldalio.android.epg.App;
import de.meldalio.epg.backend.ServiceClientContext;

public class AndroidServiceClientContext extends ServiceClientContext {

	public AndroidServiceClientContext(String deviceId) {
		setUserAgent(String.format("EPG-App/%s Android/%s %s", App.getAppVersion(), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL));
		setDeviceId(deviceId);
	}
}
