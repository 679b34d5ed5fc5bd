package de.meldalio.android.util.tagging;

/**
 * contains all handled tags in EPG App
 *
 */
public class ATInternetAnalyticsChapterPages
{
    /**
     * Handled tags names
     */
    public static String
            LoginLost = "Login_lost",
            LoginNotSaved = "Login_not_saved",
            LoginSaved = "Login_saved",
            EnterStartpage = "Enter_Startpage",
            OpenTippsChilds = "Open_Tipps-Childs",
            OpenTeaserstageItem = "Open_Teaserstage_Item",
            OpenRecordings = "Open_Recordings",
            OpenVideoTipps = "Open_Video-Tipps",
            OpenRecommendation = "Open_Recommendation",
            OpenTvTipps = "Open_TV-Tipps",
            OpenTvGuide = "Open_TV-Guide",
            OpenVoDItem = "Open_VoD-Item",
            OpenTvItem = "Open_TV-Item",
            OpenVideoload = "Open_Videoload",
            DownloadItem = "Download_Item",
            RecordItem = "Record_Item",
            RemindVoDItem = "Remind_VoD-Item",
            RemindTvItem = "Remind_TV-Item",
            ProceedSearch = "Proceed_Search",
            /**
             * generic tag for unhandled exceptions
             */
            UnhandledExceptions = "Unhandled_Exceptions";
}
