/*
 * Holds the server endpoints and a set of mutable static values shared across screens. Every URL
 * is built once, at class load, from SERVER. Most end in "?" or in an existing query, so callers
 * append parameters directly.
 */
package constants;

import android.app.Activity;

import java.util.ArrayList;

public class Constants {

    // every request goes to one server; the setting "empowerji.server" points it elsewhere
    public static final String SERVER = System.getProperty("empowerji.server", "http://127.0.0.1:8765");
    /**
     * Endpoints end in "?" when callers add the first parameter, in a query such as "?app=android"
     * when they add "&...", or in nothing when called as they are.
     */
    public static final String BASE_URL = SERVER + "/api/";

    public static final String LANGUAGE_URL = BASE_URL + "languages";
    /**
     * Already carries app=android, so load_settings appends its parameters with "&".
     */
    public static final String SETTINGS_URL = BASE_URL + "settings?app=android";
    public static final String SAVE_GUEST_URL = BASE_URL + "save_guest?app=android";
    public static final String SAVE_TOKEN_URL = BASE_URL + "save_token?";
    public static final String SIGN_IN_URL = BASE_URL + "sign_in?";
    public static final String SIGNUP_URL = BASE_URL + "signup?";
    public static final String FORGOT_PASSWORD_URL = BASE_URL + "forgot_password?";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "update_profile?";
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "change_password?";
    public static final String HOME_CATEGORY = BASE_URL + "home_category?";
    public static final String CATEGORIES_URL = BASE_URL + "categories?";
    public static final String SUBCATEGORIES_URL = BASE_URL + "subcategories?";
    public static final String UPDATE_FEED_CATEGORY = BASE_URL + "update_feed_category?";
    public static final String ARTICLE_BRIEF_URL = BASE_URL + "article_brief?";
    public static final String ARTICLE_FULL_LIST_URL = BASE_URL + "article_full_list?";
    public static final String CAT_ARTICLE_URL = BASE_URL + "cat_article?";
    public static final String ARTICLE_DETAIL_URL = BASE_URL + "article_detail?";
    public static final String ARTICLE_SEARCH_DETAIL_URL = BASE_URL + "article_search_detail?";
    public static final String ARTICLE_SEARCH_LIST_URL = BASE_URL + "article_search_list?";
    public static final String HOME_SEARCH_URL = BASE_URL + "home_search?";
    public static final String SEARCH_URL = BASE_URL + "search?";
    public static final String MORE_SEARCH_URL = BASE_URL + "more_search?";
    public static final String MYFEED_LIST_URL = BASE_URL + "myfeed_list?";
    public static final String BOOKMARK_LIST_URL = BASE_URL + "bookmark_list?";
    public static final String UPDATE_BOOKMARK_URL = BASE_URL + "update_bookmark?";
    public static final String GET_COMMENTS_URL = BASE_URL + "get_comments?";
    public static final String POST_COMMENTS_URL = BASE_URL + "post_comments?";
    public static final String COMMUNITY_ARTICLE_LIST = BASE_URL + "community_article_list?";
    public static final String SHARE_COMMUNITY_URL = BASE_URL + "share_community?";
    public static final String ADD_LIKES_URL = BASE_URL + "add_likes?";
    public static final String GALLERY_URL = BASE_URL + "gallery?";
    public static final String OFFERS_URL = BASE_URL + "offers";
    public static final String OFFER_CLICK_URL = BASE_URL + "offer_click?";
    public static final String PACKAGES_URL = BASE_URL + "packages?";
    public static final String REQUEST_TRIAL_URL = BASE_URL + "request_trial?";
    public static final String UPDATE_PACKAGE_URL = BASE_URL + "update_package?";
    public static final String STATIC_PAGES_URL = BASE_URL + "static_pages";
    public static final String STATIC_PAGE_URL = BASE_URL + "static_page?";
    public static final String GET_SUPPORT_TEXT = BASE_URL + "get_support_text?";
    public static final String FEEDBACK_URL = BASE_URL + "feedback?";
    public static final String REQUEST_URL = BASE_URL + "request?";
    public static final String MASS_MESSAGES_URL = BASE_URL + "messages";
    /**
     * notification_count appends device_id directly after the "?".
     */
    public static final String NOTIFICATION_COUNT_URL = BASE_URL + "notification_count?";
    /**
     * show_update_alert appends device=android after the "?".
     */
    public static final String APP_VERSION_URL = BASE_URL + "app_version?";

    /**
     * Set by MainActivity.onCreate to the running activity.
     */
    public static Activity activity;
    public static String user_id;
    /**
     * Mutable values shared between screens through static fields. They keep their values for the
     * life of the process and start as written here: from_search is "no", article_ids is empty,
     * the article id list is empty and the show count is 0.
     */
    public static String choose_lang_token = null;
    public static boolean update_alert_called = false;
    public static int admob_inter_show_count = 0;
    public static ArrayList<String> article_id_arr = new ArrayList<String>();
    public static String article_ids = "";
    public static String from_search = "no";
    public static String group_video_ids;
    public static int home_clicked_cat;
}
