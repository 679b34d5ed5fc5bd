/*
 * Collects HTTP header field names as string constants, so callers share one spelling instead of
 * repeating literals. Each constant's name is the header name with the hyphens dropped, and its
 * value is the exact spelling sent on the wire. Every field is a static final String set from a
 * literal, which makes it a compile-time constant. Callers therefore inline the value and may use
 * it in switch case labels, and changing a value needs those callers recompiled.
 */
package de.meldalio.http;

public class HttpHeaders {
	/**
	 * Several constants share one declaration. A new header can be appended as another name-value
	 * pair on any line, and the order has no effect.
	 */
	public static final String AcceptCharset = "Accept-Charset", AcceptLanguage = "Accept-Language", AcceptRanges = "Accept-Ranges";
	public static final	String AIM = "A-IM", Allow = "Allow",  ApplyToRedirectRef = "Apply-To-Redirect-Ref";
	public static final	String CacheControl = "Cache-Control", ContentDisposition = "Content-Disposition", ContentEncoding = "Content-Encoding";
	public static final	String ContentID = "Content-ID", ContentLanguage = "Content-Language", ContentLocation = "Content-Location";
	public static final	String ContentMD5 = "Content-MD5", ContentScriptType = "Content-Script-Type", ContentStyleType = "Content-Style-Type";
	public static final	String ContentVersion = "Content-Version", CMan = "C-Man", COpt = "C-Opt", CPEP = "C-PEP", CPEPInfo = "C-PEP-Info";
	/**
	 * HTTP compares header names without regard to case, so code that matches received names
	 * against these values should ignore case as well.
	 */
	public static final	String ETag = "ETag", IfMatch = "If-Match", IfModifiedSince = "If-Modified-Since", IfNoneMatch = "If-None-Match";
	public static final	String IfRange = "If-Range", IfUnmodifiedSince = "If-Unmodified-Since", ProtocolQuery = "Protocol-Query";
	public static final	String ProtocolInfo = "Protocol-Info", ProtocolRequest = "Protocol-Request";
	public static final	String RetryAfter = "Retry-After", SetCookie = "Set-Cookie", SoapAction = "SoapAction", StatusURI = "Status-URI", UserAgent = "User-Agent";
	public static final	String VariantVary = "Variant-Vary", WWWAuthenticate = "WWW-Authenticate", Accept = "Accept";
	public static final	String SurrogateCapability = "Surrogate-Capability", SurrogateControl = "Surrogate-Control", TCN = "TCN";
	public static final	String AcceptAdditions = "Accept-Additions", AcceptEncoding = "Accept-Encoding", AcceptFeatures = "Accept-Features", AcceptPatch = "Accept-Patch";
	public static final	String Age = "Age", Alternates = "Alternates", DAV = "DAV", DASL = "DASL";
	public static final	String DeltaBase = "Delta-Base", Depth = "Depth", DerivedFrom = "Derived-From", Destination = "Destination";
	public static final	String DifferentialID = "Differential-ID", Digest = "Digest", Ext = "Ext", From = "From", GetProfile = "GetProfile";
	/**
	 * If, like Public further down, is a legal field name because Java keywords are lowercase and
	 * case-sensitive.
	 */
	public static final	String Host = "Host", IM = "IM", If = "If", IfScheduleTagMatch = "If-Schedule-Tag-Match", KeepAlive = "Keep-Alive";
	public static final	String LastModified = "Last-Modified", Link = "Link", Location = "Location", LockToken = "Lock-Token", MaxForwards = "Max-Forwards";
	public static final	String MIMEVersion = "MIME-Version", Negotiate = "Negotiate", OrderingType = "Ordering-Type", Overwrite = "Overwrite";
	public static final	String P3P = "P3P", PepInfo = "Pep-Info", Position = "Position", Pragma = "Pragma", ProfileObject = "ProfileObject", Protocol = "Protocol";
	public static final	String ProxyAuthenticate = "Proxy-Authenticate", ProxyAuthorization = "Proxy-Authorization", Range = "Range", Referer = "Referer";
	public static final	String ScheduleReply = "Schedule-Reply", ScheduleTag = "Schedule-Tag", SecWebSocketAccept = "Sec-WebSocket-Accept";
	/**
	 * The Sec-WebSocket names are the headers used in the WebSocket opening handshake.
	 */
	public static final	String SecWebSocketExtensions = "Sec-WebSocket-Extensions", SecWebSocketKey = "Sec-WebSocket-Key", SecWebSocketProtocol = "Sec-WebSocket-Protocol";
	public static final	String SecWebSocketVersion = "Sec-WebSocket-Version", SecurityScheme = "Security-Scheme", Server = "Server", SetProfile = "SetProfile";
	public static final	String SLUG = "SLUG", Safe = "Safe", TE = "TE", Timeout = "Timeout", Trailer = "Trailer";
	public static final	String TransferEncoding = "Transfer-Encoding", URI = "URI", Upgrade = "Upgrade", Via = "Via", Warning = "Warning";
	public static final	String WantDigest = "Want-Digest", Cookie = "Cookie", Expect = "Expect", Expires = "Expires", CExt = "C-Ext";
	public static final	String Authorization = "Authorization", AuthenticationInfo = "Authentication-Info", Connection = "Connection";
	public static final	String ContentLength = "Content-Length", ContentRange = "Content-Range", ContentType = "Content-Type", Public = "Public";
	/**
	 * The field named Date holds only the header name. In code that also imports java.util.Date,
	 * write it as HttpHeaders.Date to keep the two apart.
	 */
	public static final	String Date = "Date", DefaultStyle = "Default-Style", Label = "Label", Man = "Man", Meter = "Meter", PEP = "PEP", PICSLabel = "PICS-Label";
	public static final	String ProxyAuthenticationInfo = "Proxy-Authentication-Info", ProxyFeatures = "Proxy-Features", ProxyInstruction = "Proxy-Instruction";
	/**
	 * Like every constant here, Origin and Vary hold only a name; the header values are supplied
	 * separately by the caller.
	 */
	public static final	String RedirectRef = "Redirect-Ref", Opt = "Opt", Origin = "Origin", Vary = "Vary";
}
