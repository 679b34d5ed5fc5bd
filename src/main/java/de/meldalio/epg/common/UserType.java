/*
 * Defines user type name strings and checks, ignoring case, whether a user type string belongs to
 * one of three target groups.
 */
package de.meldalio.epg.common;

public class UserType {

	public static enum UserTargetTypes {
		 Entertain
		,Wia
		,Ngtv
	};


	public static String UserTypeEntertainIptv = "EntertainIptv";
	public static String UserTypeEntertainSat = "EntertainSat";
	public static String UserTypeEntertainHybrid = "EntertainHybrid";
	public static String UserTypeWholesale = "Wholesale";
	public static String UserTypeNgtv = "Ngtv";


	/**
	 * Entertain matches any of the three Entertain names, Wia matches Wholesale, and Ngtv matches
	 * Ngtv. So "entertainsat" counts as Entertain but not as Wia. A null userType or a null target
	 * type yields false.
	 */
	public static boolean isUserType(String userType, UserTargetTypes userTargetType) {
		boolean isUserType = true;

		if (userTargetType == UserTargetTypes.Entertain) {
			if (!(UserTypeEntertainIptv.equalsIgnoreCase(userType) || UserTypeEntertainSat.equalsIgnoreCase(userType) || UserTypeEntertainHybrid.equalsIgnoreCase(userType))) {
				isUserType = false;
			}
		} else if (userTargetType == UserTargetTypes.Wia) {
			if (!UserTypeWholesale.equalsIgnoreCase(userType)) {
				isUserType = false;
			}
		} else if (userTargetType == UserTargetTypes.Ngtv) {
			if (!UserTypeNgtv.equalsIgnoreCase(userType)) {
				isUserType = false;
			}
		} else {
			isUserType = false;
		}

		return isUserType;
	}

}
