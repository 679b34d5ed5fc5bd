package com.google.android.gms.ads;

public final class R {
	public final static class attr {
		public static final int adSize = 2130772058;
		public static final int adSizes = 2130772059;
		public static final int adUnitId = 2130772060;
		public static final int circleCrop = 2130772073;
		public static final int imageAspectRatio = 2130772072;
		public static final int imageAspectRatioAdjust = 2130772071;
	}
	public final static class color {
		public static final int common_action_bar_splitter = 2131492867;
		public static final int common_signin_btn_dark_text_default = 2131492868;
		public static final int common_signin_btn_dark_text_disabled = 2131492869;
		public static final int common_signin_btn_dark_text_focused = 2131492870;
		public static final int common_signin_btn_dark_text_pressed = 2131492871;
		public static final int common_signin_btn_default_background = 2131492872;
		public static final int common_signin_btn_light_text_default = 2131492873;
		public static final int common_signin_btn_light_text_disabled = 2131492874;
		public static final int common_signin_btn_light_text_focused = 2131492875;
		public static final int common_signin_btn_light_text_pressed = 2131492876;
		public static final int common_signin_btn_text_dark = 2131492885;
		public static final int common_signin_btn_text_light = 2131492886;
	}
	public final static class drawable {
		public static final int common_full_open_on_phone = 2130837623;
		public static final int common_ic_googleplayservices = 2130837624;
		public static final int common_signin_btn_icon_dark = 2130837625;
		public static final int common_signin_btn_icon_disabled_dark = 2130837626;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837627;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837628;
		public static final int common_signin_btn_icon_disabled_light = 2130837629;
		public static final int common_signin_btn_icon_focus_dark = 2130837630;
		public static final int common_signin_btn_icon_focus_light = 2130837631;
		public static final int common_signin_btn_icon_light = 2130837632;
		public static final int common_signin_btn_icon_normal_dark = 2130837633;
		public static final int common_signin_btn_icon_normal_light = 2130837634;
		public static final int common_signin_btn_icon_pressed_dark = 2130837635;
		public static final int common_signin_btn_icon_pressed_light = 2130837636;
		public static final int common_signin_btn_text_dark = 2130837637;
		public static final int common_signin_btn_text_disabled_dark = 2130837638;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837639;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837640;
		public static final int common_signin_btn_text_disabled_light = 2130837641;
		public static final int common_signin_btn_text_focus_dark = 2130837642;
		public static final int common_signin_btn_text_focus_light = 2130837643;
		public static final int common_signin_btn_text_light = 2130837644;
		public static final int common_signin_btn_text_normal_dark = 2130837645;
		public static final int common_signin_btn_text_normal_light = 2130837646;
		public static final int common_signin_btn_text_pressed_dark = 2130837647;
		public static final int common_signin_btn_text_pressed_light = 2130837648;
		public static final int ic_plusone_medium_off_client = 2130837670;
		public static final int ic_plusone_small_off_client = 2130837671;
		public static final int ic_plusone_standard_off_client = 2130837672;
		public static final int ic_plusone_tall_off_client = 2130837673;
	}
	public final static class id {
		public static final int adjust_height = 2131558434;
		public static final int adjust_width = 2131558435;
		public static final int none = 2131558433;
		public static final int normal = 2131558420;
	}
	public final static class integer {
		public static final int google_play_services_version = 2131361796;
	}
	public final static class raw {
		public static final int gtm_analytics = 2131034112;
	}
	public final static class string {
		public static final int common_android_wear_notification_needs_update_text = 2131099661;
		public static final int common_android_wear_update_text = 2131099662;
		public static final int common_android_wear_update_title = 2131099663;
		public static final int common_google_play_services_enable_button = 2131099664;
		public static final int common_google_play_services_enable_text = 2131099665;
		public static final int common_google_play_services_enable_title = 2131099666;
		public static final int common_google_play_services_error_notification_requested_by_msg = 2131099667;
		public static final int common_google_play_services_install_button = 2131099668;
		public static final int common_google_play_services_install_text_phone = 2131099669;
		public static final int common_google_play_services_install_text_tablet = 2131099670;
		public static final int common_google_play_services_install_title = 2131099671;
		public static final int common_google_play_services_invalid_account_text = 2131099672;
		public static final int common_google_play_services_invalid_account_title = 2131099673;
		public static final int common_google_play_services_needs_enabling_title = 2131099674;
		public static final int common_google_play_services_network_error_text = 2131099675;
		public static final int common_google_play_services_network_error_title = 2131099676;
		public static final int common_google_play_services_notification_needs_installation_title = 2131099677;
		public static final int common_google_play_services_notification_needs_update_title = 2131099678;
		public static final int common_google_play_services_notification_ticker = 2131099679;
		public static final int common_google_play_services_sign_in_failed_text = 2131099680;
		public static final int common_google_play_services_sign_in_failed_title = 2131099681;
		public static final int common_google_play_services_unknown_issue = 2131099682;
		public static final int common_google_play_services_unsupported_text = 2131099683;
		public static final int common_google_play_services_unsupported_title = 2131099684;
		public static final int common_google_play_services_update_button = 2131099685;
		public static final int common_google_play_services_update_text = 2131099686;
		public static final int common_google_play_services_update_title = 2131099687;
		public static final int common_open_on_phone = 2131099688;
		public static final int common_signin_button_text = 2131099689;
		public static final int common_signin_button_text_long = 2131099690;
		public static final int commono_google_play_services_api_unavailable_text = 2131099691;
		public static final int accept = 2131099692;
		public static final int create_calendar_message = 2131099724;
		public static final int create_calendar_title = 2131099725;
		public static final int decline = 2131099729;
		public static final int store_picture_message = 2131099894;
		public static final int store_picture_title = 2131099895;
	}
	public final static class style {
		public static final int Theme_IAPTheme = 2131296432;
	}

	public final static class styleable {
		public static final int[] AdsAttrs = { 2130772058, 2130772059, 2130772060 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = {2130772071, 2130772072, 2130772073};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}
}
