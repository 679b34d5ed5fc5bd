package de.meldalio.epg.backend;

import de.meldalio.util.EncodingUtils;

/**
 * Platform properties. 
 *
 */
public class PlatformProperties {
	private static String clientId;
	private static String tokensEndpointUrl;
	private static String scope;
	private static String codiRestBaseUrl;
	private static String imageScalingServerUrl;
	private static String imageScalingServerClient;
	private static String atiSubdomain;
	private static String atiSiteId;
	private static String atiSubSite;
	private static String codiApiKey;
	private static FeatureId featureId;

	/**
	 * Selects platform specific environment variables based on given input parameters.
	 * @param platformId
	 * Platform id.
	 * @param featureId
	 * Feature Id.
	 */
	public static void setEnvironment(PlatformId platformId, FeatureId featureId) throws UnsupportedOperationException
	{
		PlatformProperties.setFeatureId(featureId);
		
		switch (platformId) {
		case Stu:
			PlatformProperties.setClientId("");
			PlatformProperties.setScope("");
			PlatformProperties.setTokensEndpointUrl("");
			PlatformProperties.setCodiRestBaseUrl("");
			PlatformProperties.setImageScalingServerUrl("");
			PlatformProperties.setImageScalingServerClient("");
			PlatformProperties.setAtiSubdomain("");
			PlatformProperties.setAtiSiteId("");
			PlatformProperties.setCodiApiKey("");
			if (featureId == FeatureId.Wia) {
				PlatformProperties.setAtiSubSite("");
			} else {
				PlatformProperties.setAtiSubSite("");
			}
			break;
		case Wirk:
    PlatformProperties.setClientId("");
    PlatformProperties.setScope("");
    PlatformProperties.setTokensEndpointUrl("");
    PlatformProperties.setCodiRestBaseUrl("");
    PlatformProperties.setImageScalingServerUrl("");
    PlatformProperties.setImageScalingServerClient("");
    PlatformProperties.setAtiSubdomain("");
    PlatformProperties.setAtiSiteId("");
    PlatformProperties.setCodiApiKey("");
    if (featureId == FeatureId.Wia) {
      PlatformProperties.setAtiSubSite("");
    } else {
      PlatformProperties.setAtiSubSite("");
    }
    break;
		case Vtu0:
			PlatformProperties.setClientId("");
			PlatformProperties.setScope("");
			PlatformProperties.setTokensEndpointUrl("");
			PlatformProperties.setCodiRestBaseUrl("");
			PlatformProperties.setImageScalingServerUrl("");
			PlatformProperties.setImageScalingServerClient("");
			PlatformProperties.setAtiSubdomain("");
			PlatformProperties.setAtiSiteId("");
			PlatformProperties.setCodiApiKey("");
			if (featureId == FeatureId.Wia) {
				PlatformProperties.setAtiSubSite("");
			} else {
				PlatformProperties.setAtiSubSite("");
			}
			break;
		case Vtu2:
			PlatformProperties.setClientId("");
			PlatformProperties.setScope("");
			PlatformProperties.setTokensEndpointUrl("");
			PlatformProperties.setCodiRestBaseUrl("");
			PlatformProperties.setImageScalingServerUrl("");
			PlatformProperties.setImageScalingServerClient("");
			PlatformProperties.setAtiSubdomain("");
			PlatformProperties.setAtiSiteId("");
			PlatformProperties.setCodiApiKey("");
			if (featureId == FeatureId.Wia) {
				PlatformProperties.setAtiSubSite("");
			} else {
				PlatformProperties.setAtiSubSite("");
			}
			break;
		case Vtu1:
			PlatformProperties.setClientId("");
			PlatformProperties.setScope("");
			PlatformProperties.setTokensEndpointUrl("");
			PlatformProperties.setCodiRestBaseUrl("");
			PlatformProperties.setImageScalingServerUrl("");
			PlatformProperties.setImageScalingServerClient("");
			PlatformProperties.setAtiSubdomain("");
			PlatformProperties.setAtiSiteId("");
			PlatformProperties.setCodiApiKey("");
			if (featureId == FeatureId.Wia) {
				PlatformProperties.setAtiSubSite("");
			} else {
				PlatformProperties.setAtiSubSite("");
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * API client id.
	 * @param clientId
	 */
	private static void setClientId(String clientId) {
		PlatformProperties.clientId = clientId;
	}

	/**
	 * OAuth token endpoint url.
	 * @param tokensEndpointUrl
	 */
	private static void setTokensEndpointUrl(String tokensEndpointUrl) {
		PlatformProperties.tokensEndpointUrl = tokensEndpointUrl;
	}

	/**
	 * API scope.
	 * @param scope
	 */
	private static void setScope(String scope) {
		PlatformProperties.scope = scope;
	}
	
	/**
	 * CODI base url.
	 * @param codiRestUrl
	 */
	public static void setCodiRestBaseUrl(String codiRestUrl)
	{
		PlatformProperties.codiRestBaseUrl = codiRestUrl;	
	}

	/**
	 * Image scaling server base url.
	 * @param imageScalingServerUrl
	 */
	private static void setImageScalingServerUrl(String imageScalingServerUrl) {
		PlatformProperties.imageScalingServerUrl = imageScalingServerUrl;
	}
	
	/**
	 * Image scaling server client id.
	 * @param imageScalingServerClient
	 */
	private static void setImageScalingServerClient(String imageScalingServerClient) {
		PlatformProperties.imageScalingServerClient = imageScalingServerClient;
	}
	
	/**
	 * ATI sub domain.
	 * @param atiSubdomain
	 */
	private static void setAtiSubdomain(String atiSubdomain)
	{
		PlatformProperties.atiSubdomain = atiSubdomain;
	}
	
	/**
	 * ATI site id.
	 * @param atiSiteId
	 */
	private static void setAtiSiteId(String atiSiteId)
	{
		PlatformProperties.atiSiteId = atiSiteId;
	}
	
	/**
	 * ATI subsite id.
	 * @param atiSubSite
	 */
	private static void setAtiSubSite(String atiSubSite)
	{
		PlatformProperties.atiSubSite = atiSubSite;
	}
	
	private static void setFeatureId(FeatureId featureId)
	{
		PlatformProperties.featureId = featureId;
	}
	
	public static void setCodiApiKey(String codiApiKey)
	{
		PlatformProperties.codiApiKey = codiApiKey;
	}

	/**
	 * Returns api client id for selected platform.
	 * @return
	 * Client id.
	 */
	public static String getClientId() {
		return EncodingUtils.decode(PlatformProperties.clientId);
	}

	/**
	 * Returns OAuth token endpoint url for selected platform.
	 * @return
	 * Url string.
	 */
	public static String getTokensEndpointUrl() {
		return EncodingUtils.decode(PlatformProperties.tokensEndpointUrl);
	}

	/**
	 * Returns OAuth scope for selected platform.
	 * @return
	 * Scope.
	 */
	public static String getScope() {
		return EncodingUtils.decode(PlatformProperties.scope);
	}

	/**
	 * Returns image scaling server base url for selected platform.
	 * @return
	 * Url string.
	 */
	public static String getImageScalingServerUrl() {
		return EncodingUtils.decode(PlatformProperties.imageScalingServerUrl);
	}

	/**
	 * Returns image scaling server client id for selected platform.
	 * @return
	 * Client id string.
	 */
	public static String getImageScalingServerClient() {
		return EncodingUtils.decode(PlatformProperties.imageScalingServerClient);
	}
	
	/**
	 * Returns ATI subdomain for selected platform.
	 * @return
	 * Subdomain.
	 */
	public static String getAtiSubdomain()
	{
		return EncodingUtils.decode(PlatformProperties.atiSubdomain);
	}
	
	/**
	 * Returns ATI site id for selected platform.
	 * @return
	 * Site id string.
	 */
	public static String getAtiSiteId()
	{
		return EncodingUtils.decode(PlatformProperties.atiSiteId);
	}

	/**
	 * Returns ATI sub site id for selected platform and feature.
	 * @return
	 * Sub site id string.
	 */
	public static String getAtiSubSite()
	{
		return EncodingUtils.decode(PlatformProperties.atiSubSite);
	}

	/**
	 * Returns CODI base url for selected platform.
	 * @return
	 * Url string.
	 */
	public static String getCodiRestBaseUrl()
	{
		return EncodingUtils.decode(PlatformProperties.codiRestBaseUrl);
	}

	/**
	 * Returns API key for selected platform.
	 * @return
	 * Api key string.
	 */
	public static String getCodiApiKey()
	{
		return EncodingUtils.decode(PlatformProperties.codiApiKey);
	}
	

	/**
	 * Returns the current feature.
	 * @return
	 * Feature id.
	 */
	public static FeatureId getFeatureId()
	{
		return featureId;
	}
}
