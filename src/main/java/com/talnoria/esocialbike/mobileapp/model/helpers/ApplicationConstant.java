/*
 * Collects the string keys and the few integer values that the rest of the program refers to by
 * name, each declared public static final and set from a literal. The class holds no state, and
 * its only member besides the fields is a private constructor. Each field is a compile-time
 * constant, so the Java compiler copies its value into every class that reads it; a changed value
 * reaches those callers only after they are recompiled as well. Keys compare case-sensitively and
 * exactly as spelled, and the values mix camelCase, snake_case and upper-case forms, so a key must
 * be copied character for character.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers;

/**
 * Utility to hold the different constants used around the application
 *
 */

public class ApplicationConstant
{
	/**
	 * The private constructor stops other classes from creating instances, since every member is
	 * static and no object is ever needed.
	 */
	private ApplicationConstant()
	{
	}

	/**
	 * The field holds only the key text; whatever setting it names is stored under this key
	 * elsewhere, not in this class.
	 */
	public static final String IS_PLUS_ENABLED = "ebikePlusEnabled";

	// UI Fragments

	public static final String SHOW_FRAGMENT_STRING_CONSTANT = "showFragment";
	public static final String TITLE_LABEL_STRING_CONSTANT = "titleLabel";
	public static final String UNLOCKED_LABEL_STRING_CONSTANT = "unlockedLabel";
	public static final String UNLOCKED_IMAGE_STRING_CONSTANT = "unlockedImage";
	public static final String ACTIVE_BACK_STRING_CONSTANT = "activeBack";

	// E-Bike Incentive : App
	public static final String XP_STRING_CONSTANT = "xp";
	/**
	 * The eight values from xp through xpAchievement are the only ones here that begin with the
	 * lowercase text xp, so a prefix test on "xp" picks out exactly this group.
	 */
	public static final String XP_SHARE_STRING_CONSTANT = "xpShare";
	/**
	 * The value spells Co2 with the digit while the field name says COTWO, so string matches must
	 * use "xpCo2" as written.
	 */
	public static final String XP_COTWO_STRING_CONSTANT = "xpCo2";
	public static final String XP_HOUR_STRING_CONSTANT = "xpHour";
	public static final String XP_LOWER_GAP_STRING_CONSTANT = "xpLowerGap";
	public static final String XP_GAP_BOTTOM_STRING_CONSTANT = "xpGapBottom";
	public static final String XP_GAP_TOP_STRING_CONSTANT = "xpGapTop";
	public static final String XP_ACHIEVEMENT_STRING_CONSTANT = "xpAchievement";


	// Local App Storage preference string

	public static final String ROUTE_ID_STRING_CONSTANT = "routeId";
	/**
	 * Shares its value "userId" with CACHED_CONTENTS_COLUMN_USER_ID; either field yields the same
	 * key, but editing one leaves the other unchanged.
	 */
	public static final String USER_ID_STRING_CONSTANT  = "userId";
	public static final String IMAGE_LINK_STRING_CONSTANT = "imageLink";
	public static final String LON_STRING_CONSTANT = "lon";
	public static final String LAT_STRING_CONSTANT = "lat";
	public static final String SHOW_COMMENT_STRING_CONSTANT = "showComment";
	public static final String COMMENTS_STRING_CONSTANT = "comments";
	public static final String CALLER_STRING_CONSTANT = "caller";
	public static final String COMMENT_STRING_CONSTANT = "comment";
	public static final String ALARM_ROUTE_DETAIL = "alarmRouteDetail";
	/**
	 * The value uses the plural "Routes" while the field name does not, so the key to match is
	 * "alarmRoutesHistory".
	 */
	public static final String ALARM_ROUTE_HISTORY = "alarmRoutesHistory";
	/**
	 * An int, unlike the string keys around it; the class gives 1 no meaning of its own, so what
	 * it selects depends entirely on the code that compares against it.
	 */
	public static final int    LOCK_LOGIC = 1;

	public static final String IS_KM_STRING_CONSTANT = "isKm";
	public static final String IS_BIKE_STRING_CONSTANT = "isBike";
	/**
	 * The MY and ALL field names drop the 2 that their values keep, as in "myCo2ToShow" and
	 * "allCo2ToShow".
	 */
	public static final String MY_CO_TO_SHOW_STRING_CONSTANT  = "myCo2ToShow";
	public static final String MY_KM_TO_SHOW_STRING_CONSTANT  = "myKmToShow";
	public static final String ALL_CO_TO_SHOW_STRING_CONSTANT  = "allCo2ToShow";
	public static final String ALL_KM_TO_SHOW_STRING_CONSTANT  = "allKmToShow";


	/**
	 * These two values start with a capital letter, so "User" here and "user" in
	 * LOW_CASE_USER_STRING_CONSTANT are different keys under a case-sensitive comparison.
	 */
	public static final String JSON_USER_STRING_CONSTANT       = "User";
	public static final String JSON_EXPLORE_STRING_CONSTANT    = "Explore";

	/**     PACKAGE 		    **/

	public static final String APP_NAMESPACE_STRING_CONSTANT = "appNameSpace";
	/**
	 * APP_NAME and APP_VERSION hold the key strings "appName" and "appVersion", not any name or
	 * version of the program.
	 */
	public static final String APP_NAME = "appName";
	public static final String APP_VERSION = "appVersion";

	/**
	 * Tag used on log statements
	 *
	 */
	public static final String APP_NAME_TAG = "eSocialBike";
	/**
	 * Has the same value as APP_NAME_TAG, so either field produces identical text.
	 */
	public static final String E_SOCIAL_BIKE_STRING_CONSTANT = "eSocialBike";
	public static final String E_SOCIAL_BIKE_EXCEPTION_STRING_CONSTANT = "eBikeException";
	/**
	 * The value contains a space, unlike the other keys here, so it must be matched with the space
	 * included.
	 */
	public static final String E_BIKE_THREAD_STRING_CONSTANT = "eBike Thread";


	/**
	 * eSocialBike credentials
	 *
	 */

	public static final String USER_API_KEY_STRING_CONSTANT = "apiKey";
    /**
     * Each holds only a key name equal to the word in its field name; the class stores no value
     * under it.
     */
    public static final String PASSWORD_STRING_CONSTANT = "password";
    public static final String USERNAME_STRING_CONSTANT = "username";

	public static final String BT_NAME_STRING_CONSTANT = "btName";
	public static final String BIKE_STRING_CONSTANT = "bikeToAdd";
	public static final String BATTERY_SERIAL_STRING_CONSTANT = "batterySerial";
	public static final String GRUPPO_STRING_CONSTANT = "gruppo";
	public static final String ASOC_STRING_CONSTANT = "asoc";
	public static final String BATTERY_STRING_CONSTANT = "battery";

	/**
	 * The double braces are part of the value, so a search or replace on this constant matches the
	 * full token "{{bikeId}}", braces included, and not the bare word bikeId.
	 */
	public static final String BIKE_ID_PATH_STRING_CONSTANT = "{{bikeId}}";
	public static final String ID_STRING_CONSTANT = "id";
	public static final String BRAND_ID_STRING_CONSTANT = "brandId";
    public static final String BRAND_NAME_STRING_CONSTANT = "brandName";
	public static final String BRAND_STRING_CONSTANT = "brand";
	public static final String SERIAL_STRING_CONSTANT = "serial";
	public static final String MAIN_USER_STRING_CONSTANT = "mainUser";
	/**
	 * Has the same value "mainUser" as MAIN_USER_STRING_CONSTANT, so the two fields name one key
	 * despite the extra ID in this name.
	 */
	public static final String MAIN_USER_ID_STRING_CONSTANT = "mainUser";
	public static final String BIKE_NAME_STRING_CONSTANT = "bikeName";
    public static final String PURCHASE_DATE_STRING_CONSTANT = "purchaseDate";
    public static final String CREATION_DATE_STRING_CONSTANT = "creationDate";
    public static final String INSERT_TIME_STRING_CONSTANT = "insertTime";
    public static final String LAST_CONNECTED_STRING_CONSTANT = "lastConnected";
	public static final String IN_USE_STRING_CONSTANT = "inUse";
	public static final String TEMP_ONE_CASE_STRING_CONSTANT = "temp1";
	public static final String TEMP_TWO_CASE_STRING_CONSTANT = "temp2";
	public static final String BIRTHDATE_STRING_CONSTANT = "birthdate";
	public static final String ROUTE_UPDATE_STRING_CONSTANT = "routeUpdate";

	/**
	 * The value is snake_case while most neighbours use camelCase, so the underscore spelling must
	 * be kept exactly.
	 */
	public static final String BIKES_PREVIEW                    = "bikes_preview";

	// Bike manager
	public static final String ADD_BIKE_BIKE_INSERT              = "bikeInsert";
	public static final String ADD_BIKE_FIND_BY_BIKE_SERIAL      = "bikeFindByBikeSerial";
	public static final String ADD_BIKE_FIND_BY_BT_NAME          = "bikeFindByBtName";
	public static final String BIKE_INSERT_NETWORK               = "network";
	public static final String BARCODE                           = "barcode";
	public static final String FRAME_NUMBER_STRING_CONSTANT      = "frameNumber";
	/**
	 * The value reads "bike_cancel" although the field name says REMOVE; string matches must use
	 * the value.
	 */
	public static final String BIKE_REMOVE                       = "bike_cancel";
	public static final String BIKE_STATS                        = "bikeStats";
	/**
	 * The value abbreviates command to "cmd", so the key is "bike_cmd" rather than any longer
	 * spelling.
	 */
	public static final String BIKE_COMMAND                      = "bike_cmd";
	public static final String COMMAND_DATA                      = "commandData";
	public static final String SELECTED_BIKE_MODEL               = "newBikeModel";


    // change_pass
	public static final String CHANGE_PASSWORD_STRING_CONSTANT = "changePassword";
	public static final String OLD_PWD_STRING_CONSTANT = "oldPwd";
	public static final String NEW_PWD_STRING_CONSTANT = "newPwd";

	public static final String IMAGE_STRING_CONSTANT = "image";
	/**
	 * "image" from IMAGE_STRING_CONSTANT and "img" here are two distinct keys, not two spellings
	 * of one.
	 */
	public static final String IMG_STRING_CONSTANT = "img";
	public static final String LIKE_STRING_CONSTANT = "like";
	public static final String FIELD_VALUE = "fieldValue";
	/**
	 * The value says "Mail" where the field name says EMAIL, so the key to match is
	 * "bikeOwnerMail".
	 */
	public static final String BIKE_OWNER_EMAIL = "bikeOwnerMail";

	/*****************     IS TICKET       ****************/

	public static final String IS_TICKET_STRING_CONSTANT = "isTicket";

	public static final String  CACHED_CONTENTS_COLUMN_USER_ID = "userId";
	/**
	 * "contentId" here and "CONTENT_ID" in ALL_CAPITOL_CONTENT_ID_STRING_CONSTANT differ in case
	 * and underscores, so they never match each other.
	 */
	public static final String  CACHED_CONTENTS_COLUMN_CONTENT_ID = "contentId";
	public static final String  CACHED_CONTENTS_COLUMN_CONTENT_TYPE = "contentType";



	// Opengraph
	public static final String OPEN_GRAPH_STRING_CONSTANT                       = "opengraph";
	/**
	 * Differs from OPEN_GRAPH_STRING_CONSTANT only by the trailing "Url", so a prefix test with
	 * "opengraph" also matches this key.
	 */
	public static final String OPEN_GRAPH_URL_STRING_CONSTANT                   = "opengraphUrl";
	public static final String GRAPH_PATH_STRING_CONSTANT                       = "graphPath";

	/**
	 * The eight og_prefix_ values differ only in the word after the shared text; for example
	 * "og_prefix_" joined with "tree" equals OG_PREFIX_TREE_STRING_CONSTANT.
	 */
	public static final String OG_PREFIX_UNLOCK_STRING_CONSTANT                 = "og_prefix_unlock";
	public static final String OG_PREFIX_TREE_STRING_CONSTANT                   = "og_prefix_tree";
	public static final String OG_PREFIX_RECORD_STRING_CONSTANT                 = "og_prefix_record";
	public static final String OG_PREFIX_SPARE_STRING_CONSTANT                  = "og_prefix_spare";
	public static final String OG_PREFIX_LEVEL_STRING_CONSTANT                  = "og_prefix_level";
	public static final String OG_PREFIX_REACH_STRING_CONSTANT                  = "og_prefix_reach";
	public static final String OG_PREFIX_ACHIEVEMENT_STRING_CONSTANT            = "og_prefix_achievement";
	public static final String OG_PREFIX_ROUTE_STRING_CONSTANT                  = "og_prefix_route";

	public static final String OG_OBJ_URL_ROUTE_STRING_CONSTANT                 = "og_obj_url_route";
	public static final String OG_OBJ_URL_TREE_STRING_CONSTANT                  = "og_obj_url_tree";
	public static final String OG_OBJ_URL_ACHIEVEMENT_STRING_CONSTANT           = "og_obj_url_achievement";
	public static final String OG_OBJ_URL_LEVEL_AMATEUR_STRING_CONSTANT         = "og_obj_url_level_amateur";
	/**
	 * The value spells out "professional", so the shortened PRO in the field name does not appear
	 * in the key.
	 */
	public static final String OG_OBJ_URL_LEVEL_PRO_STRING_CONSTANT             = "og_obj_url_level_professional";
	public static final String OG_OBJ_URL_LEVEL_ADDICTED_STRING_CONSTANT        = "og_obj_url_level_addicted";
	public static final String OG_OBJ_URL_LEVEL_HERO_STRING_CONSTANT            = "og_obj_url_level_hero";

	// N Server & HTTP
	public static final String AGE_STRING_CONSTANT = "age";
	public static final String ALT_STRING_CONSTANT = "alt";
	public static final String SEX_STRING_CONSTANT = "sex";
	public static final String CRASH_CONTACT = "crashContact";
	/**
	 * "crashContact" is a prefix of "crashSupportContact"? No: the two differ after "crash", so
	 * each is matched only by its own full text.
	 */
	public static final String CRASH_SUPPORT_CONTACT = "crashSupportContact";
	public static final String BLACKLIST_STRING_CONSTANT = "blacklist";
	public static final String GET_BIKE_IMG_STRING_CONSTANT = "bikeGetImage";
	public static final String GET_LANDSCAPE_BRAND_STRING_CONSTANT = "bikeGetLandscapeBrandImage";
	public static final String NOTIFICATION_LIST_STRING_CONSTANT = "notificationsList";
	// push notification
	public static final String GET_PUSH_NOTIFICATION_STRING_CONSTANT = "pushGetSettings";
	public static final String PUSH_SET_TOKEN_STRING_CONSTANT = "pushSetToken";
	/**
	 * The value is "pushSettings" with no Set word, while the getter key "pushGetSettings" carries
	 * Get; the two are distinct strings.
	 */
	public static final String SET_PUSH_NOTIFICATION_STRING_CONSTANT = "pushSettings";
	/**
	 * These two values are snake_case, unlike the camelCase push keys above them.
	 */
	public static final String PUSH_PREFERENCES = "push_preferences";
	public static final String DELIVERED_PUSH_NOTIFICATIONS = "delivered_push_notification";

	// inbox
	public static final String INBOX_STRING_CONSTANT = "inbox";
	/**
	 * Each inbox value from here through INBOX_GET_UNREAD_MESSAGES begins with "inbox", the value
	 * of INBOX_STRING_CONSTANT, so a prefix test with that constant matches the whole group.
	 */
	public static final String INBOX_LIST_STRING_CONSTANT = "inboxGetList";
	public static final String INBOX_USER_IMG_STRING_CONSTANT = "inboxGetUserImage";
	public static final String INBOX_BRAND_LOGO_STRING_CONSTANT = "inboxGetBrandImage";
	public static final String INBOX_MESSAGE_DETAIL_STRING_CONSTANT = "inboxMessageDetail";
	public static final String INBOX_MESSAGE_DETAIL_NOTIFICATION_STRING_CONSTANT = "inboxMessageNotification";
	public static final String INBOX_CREATE_MESSAGE_COMMENT_STRING_CONSTANT = "inboxCreateMessageComment";
	public static final String INBOX_TICKET_DETAIL_STRING_CONSTANT = "inboxTicketDetail";
	public static final String INBOX_TICKET_DETAIL_NOTIFICATION_STRING_CONSTANT = "inboxTicketNotification";
	public static final String INBOX_CREATE_TICKET_COMMENT_STRING_CONSTANT = "inboxCreateTicketComment";
	/**
	 * "inboxCreateTicket" is a prefix of "inboxCreateTicketComment", so a startsWith test with
	 * this key would also accept the comment key; only an equality test tells them apart.
	 */
	public static final String INBOX_CREATE_NEW_TICKET_STRING_CONSTANT = "inboxCreateTicket";
	public static final String INBOX_GET_UNREAD_MESSAGES = "inboxGetUnreadMessages";


    public static final String CELL_WORST_CASE_STRING_CONSTANT = "cellWorstCase";
	public static final String ASSIST_LEVEL_STRING_CONSTANT = "assistLevel";
	public static final String LEVEL_NUMBER_STRING_CONSTANT = "levelNumber";
	public static final String LOAD_WEIGHT_STRING_CONSTANT = "loadWeight";
	public static final String RIDING_SURFACE_STRING_CONSTANT = "ridingSurface";
	public static final String SPECIAL_EQUIPMENT_STRING_CONSTANT = "specialEquipment";
	public static final String TOT_DAYS_ROW_STRING_CONSTANT = "totDaysInARow";
	public static final String TOT_FOLLOWER_STRING_CONSTANT = "totFollower";
	public static final String TOT_FOLLOWED_STRING_CONSTANT = "totFollowed";
	public static final String TOT_KM_DONE_STRING_CONSTANT = "totKmDone";
	public static final String TOT_TIME_USED_STRING_CONSTANT = "totTimeUsed";
    /**
     * "totTime" is a prefix of "totTimeUsed" from TOT_TIME_USED_STRING_CONSTANT, so the two are
     * kept apart only by exact comparison.
     */
    public static final String TOT_TIME_USED_PREFS = "totTime";

	// Toggle follow
	public static final String GET_ALL_USERS_STRING_CONSTANT = "personal_pageGet_all_users";
	/**
	 * These values join "personal_page" straight onto a capitalised word that carries its own
	 * underscores, as in "personal_pageGet_fb_users", and that mix must be copied exactly.
	 */
	public static final String GET_FB_USER_STRING_CONSTANT = "personal_pageGet_fb_users";
	public static final String DELETE_FOLLOWING_STRING_CONSTANT = "personal_pageDelete_followed";
	public static final String SAVE_FOLLOWING_STRING_CONSTANT = "personal_pageSave_following";

	//generals
	public static final String GENERIC_STRING_CONSTANT = "generic";
	public static final String KM_STRING_CONSTANT = "km";
	public static final String LANGUAGE_STRING_CONSTANT = "language";
	public static final String LOGO_STRING_CONSTANT = "logo";
	/**
	 * "logo" and "imgLogo" are separate keys; neither is a prefix of the other.
	 */
	public static final String IMG_LOGO_STRING_CONSTANT = "imgLogo";
	public static final String GEO_DATA_STRING_CONSTANT = "geodata";
	/**
	 * The value joins a camelCase word to a snake_case part, "achievementsUpdate_unlocked", and
	 * that spelling governs, not the field name.
	 */
	public static final String POST_UNLOCKED_ACHIEMENTS_STRING_CONSTANT = "achievementsUpdate_unlocked";
	public static final String SET_MES_UNIT_STRING_CONSTANT = "userUpdateMeasureUnit";
	public static final String GET_USER_UPDATED_METRIC_DATA_STRING_CONSTANT = "achievementsUpdate_metrical";
	public static final String GET_FRIEND_UNLOCKED_ACHI_STRING_CONSTANT = "achievementsUnlocked_list";
	public static final String GET_FRIENDS_CONTENTS_STRING_CONSTANT = "exploreFriend_list";
	/**
	 * The four sharedco2On values, with Esb, Fb, Twitter and G endings, differ only in that last
	 * part, and all keep the lowercase "co2".
	 */
	public static final String SHARED_CO_ESB_STRING_CONSTANT = "sharedco2OnEsb";
	public static final String APP_STRING_CONSTANT = "app";
	public static final String EDIT_PROFILE_STRING_CONSTANT = "userEditProfile";
	public static final String EMAIL_STRING_CONSTANT = "email";
	public static final String SURNAME_STRING_CONSTANT = "surname";
	public static final String IS_FOLLOW_STRING_CONSTANT = "isFollow";
	public static final String PRIVACY_STRING_CONSTANT = "privacy";
	public static final String SHARED_CO_FB_STRING_CONSTANT = "sharedco2OnFb";
	public static final String SHARED_CO_TWITTER_STRING_CONSTANT = "sharedco2OnTwitter";
	public static final String TRACK_STRING_CONSTANT = "track";
	/**
	 * Shares the value "type" with ROUTE_LIST_STRING_TYPE, so both fields name the same key.
	 */
	public static final String TYPE_STRING_CONSTANT = "type";
	public static final String SHARED_CO_G_STRING_CONSTANT = "sharedco2OnG";
	public static final String TIME_STRING_CONSTANT = "time";
	public static final String RESPONSE = "response";

	public static final String ROUTE_STRING_CONSTANT = "route";
	public static final String DISPLAY_NAME_STRING_CONSTANT = "displayName";
	/**
	 * "contentsSet_" opens this value and the like and comment keys further down, so a prefix test
	 * on it matches all three.
	 */
	public static final String SHARE_CONTENT_STRING_CONSTANT = "contentsSet_share";
	public static final String GET_POPULAR_CONTENTS_STRING_CONSTANT = "explorePopular_list";
	public static final String GET_PRIVACY_POLICY_SETTINGS_STRING_CONSTANT = "loginGet_privacy_policy";
	public static final String GET_PRIVACY_POLICY_STRING_CONSTANT = "loginPrivacy_policy";
	public static final String UPDATE_PRIVACY_VERSION_STRING_CONSTANT = "loginUpdate_privacy_version";

	public static final String CODE_STRING_CONSTANT = "code";
	public static final String MESSAGE_STRING_CONSTANT = "message";
	/**
	 * "timestamp" here is all lowercase, while TIMESTAMP_LAST_SYNC_STRING_CONSTANT uses
	 * "timeStamp" with a capital S; the two spellings are not interchangeable.
	 */
	public static final String TIMESTAMP_STRING_CONSTANT = "timestamp";
	public static final String DETAIL_STRING_CONSTANT = "detail";
	public static final String TOT_COMMENT_STRING_CONSTANT = "totComment";
	public static final String BODY_STRING_CONSTANT = "body";
	public static final String NUMBER_STRING_CONSTANT = "number";
	public static final String WEBSITE_STRING_CONSTANT = "website";
	public static final String NAME_STRING_CONSTANT = "name";
	public static final String NAV_GET_DESTINATIONS_STRING_CONSTANT = "navigationDestinationsList";
	/**
	 * NAV_SAVE_ROUTE and the two set keys below share the "navigation" prefix with
	 * NAV_GET_DESTINATIONS, differing only in the words that follow.
	 */
	public static final String NAV_SAVE_ROUTE_STRING_CONSTANT = "navigationSaveRoute";
	public static final String NAV_SET_DESTINATION_STRING_CONSTANT = "navigationSetDestination";
	public static final String NAV_SET_FAVOURITE_STRING_CONSTANT = "navigationSetFavourite";
	public static final String GET_ROUTE_IMG_STRING_CONSTANT = "routesGetImage";
	public static final String SHARE_DATE_STRING_CONSTANT = "shareDate";
	public static final String DESTINATION_STRING_CONSTANT = "destination";

	public static final String KEY_STRING_CONSTANT="key";
	/*****************     BATTERY MANAGERS       ****************/

	public static final String SERIAL_NUMBER_STRING_CONSTANT = "serialNumber";
	public static final String VOLTAGE_STRING_CONSTANT = "voltage";
	public static final String GET_DESIGN_CAPACITY_STRING_CONSTANT = "batteryGetDesignCapacity";
	/**
	 * The value spells "Validate" in full; code refers to the field by the name exactly as
	 * declared.
	 */
	public static final String VAIDATE_BT_NAME_STRING_CONSTANT = "batteryValidateBtName";
	public static final String BIKE_ID_STRING_CONSTANT = "bikeId";
	public static final String TIMESTAMP_LAST_SYNC_STRING_CONSTANT = "timeStampLastSync";
	public static final String SAVE_EVENTS_STRING_CONSTANT = "batterySaveEvents";
	/**
	 * Has the same value as BATTERY_SAVE_STRING_CONSTANT, so both fields name one key.
	 */
	public static final String SAVE_DIAGNOSTIC_DATA_STRING_CONSTANT = "batterySaveDiagnosticData";
	/**
	 * Has the same value "bikeNickname" as BIKE_NICKNAME_STRING_CONSTANT.
	 */
	public static final String BIKE_NICKNAME = "bikeNickname";
	public static final String ROUTE_LIST_STRING_TITLE = "title";
	public static final String ROUTE_LIST_STRING_EVAL = "eval";
	public static final String ROUTE_LIST_STRING_TYPE = "type";
	public static final String ROUTE_LIST_STRING_SPEEDAVG = "speedAvg";
	public static final String ROUTE_LIST_STRING_ELEVATIONGAIN = "elevationGain";
	public static final String ROUTE_LIST_STRING_ELEVATIONLOSS = "elevationLoss";
	public static final String ROUTE_LIST_STRING_SEVERITY = "severity";
	/**
	 * The value reverses the field's word order, giving "pathImage" rather than imagePath.
	 */
	public static final String ROUTE_LIST_STRING_IMAGEPATH = "pathImage";


	public static final String USER_REGISTER_STRING_CONSTANT = "user_register";
	public static final String USER_LOGIN_FB = "user_loginFb";
	public static final String USER_FOLLOW_APPROVAL = "user_follow_approval";
	public static final String USER_ABORT_WIZARD = "user_abort_wizard";
	/**
	 * "user_login" is a prefix of "user_loginFb" from USER_LOGIN_FB, so only an equality test
	 * tells these keys apart.
	 */
	public static final String USER_LOGIN_CONSTANT = "user_login";
	public static final String BIKE_UPDATE_BILL_CONSTANT = "bikeUpdateBill";
	public static final String TOT_SHARED_ROUTE_STRING_CONSTANT = "totSharedRoute";
	public static final String UNBLOCK_USER_STRING_CONSTANT = "personal_pageUnblock";
	public static final String GET_CALCULATE_REACH = "calculateReachGet";
	public static final String UPDATE_USER = "update_user";
	/**
	 * "update_bill" here and "bikeUpdateBill" in BIKE_UPDATE_BILL_CONSTANT are different keys.
	 */
	public static final String UPDATE_BILL = "update_bill";
	public static final String UPDATE_MAIL_AND_PASSWORD_STRING_CONSTANT = "userUpdateMailAndPassword";
	public static final String UPDATE_TOT_TIME_AND_DAYS_STRING_CONSTANT = "userUpdateTotTimeAndDaysInRow";

	/**
	 * "birthday" here and "birthdate" in BIRTHDATE_STRING_CONSTANT are distinct keys.
	 */
	public static final String BIRTHDAY_STRING_CONSTANT = "birthday";
	public static final String NICKNAME = "nickname";

	public static final String CO_DETAILS_STRING_CONSTANT = "userCo2_details";
	public static final String BIKE_SERIAL_STRING_CONSTANT = "bikeSerial";

	public static final String REL_SOC_STRING_CONSTANT = "relSoc";
	/**
	 * "rsoc" is not a shortened form of "relSoc" as far as string comparison goes; the two never
	 * match.
	 */
	public static final String RSOC_STRING_CONSTANT = "rsoc";


	// Provate Location
	public static final String NAVIGATION_RECORD_AGGREGATE_CONSTANT = "navigationRecordAggregate";
	public static final String NAVIGATION_END_CONSTANT = "navigationEnd";
	public static final String NAVIGATION_START_CONSTANT = "navigationStart";
	/**
	 * "navigationRecord" is a prefix of "navigationRecord2", "navigationRecord3" and
	 * "navigationRecordAggregate", so a startsWith test with it accepts all four.
	 */
	public static final String NAVIGATION_RECORD_CONSTANT = "navigationRecord";
	public static final String NAVIGATION_RECORD_CONSTANT2 = "navigationRecord2";
	public static final String NAVIGATION_RECORD_CONSTANT3 = "navigationRecord3";

	//APP STORE
	public static final String SOCIAL_CONTENT_LIST        = "socialContentList";
	/**
	 * "socialContent" is a prefix of "socialContentList", just as "socialComment" is of
	 * "socialCommentList"; exact comparison keeps each pair apart.
	 */
	public static final String SOCIAL_CONTENT             = "socialContent";
	public static final String SOCIAL_COMMENT_LIST        = "socialCommentList";
	public static final String NOTIFICATION_DO_NOT_UPDATE = "doNotUpdate";
	public static final String SOCIAL_COMMENT             = "socialComment";
	public static final String SOCIAL_SET_FOLLOW          = "socialSetFollow";
	public static final String SOCIAL_FOLLOW              = "socialFollow";
	public static final String SOCIAL_LIKE                = "socialLike";
	public static final String SOCIAL_USER                = "social_user";
	public static final String SOCIAL_MEDIA_STRING_CONSTANT = "socialMedia";
	public static final String BOARD_SERVICES                = "boardServices";

    //ROUTE MANAGEMENT
	public static final String USER_ID_TO_APPROVE = "userIdToApprove";
	public static final String  REQUEST_USER_ID= "requestUserId";

	public static final String ROUTE_DETAILS_STRING_CONSTANT = "routesDetails";
	public static final String ROUTE_LIST_STRING_CONSTANT = "routesList";
	public static final String ROUTE_PROFILE_STRING_CONSTANT = "routeProfile";
	/**
	 * "routesDetails" from ROUTE_DETAILS_STRING_CONSTANT is a prefix of this "routesDetailsV2"
	 * value.
	 */
	public static final String ROUTE_V2_DETAILS_STRING_CONSTANT = "routesDetailsV2";
	public static final String DELETE_ROUTE_STRING_CONSTANT = "routesRemove";
	public static final String SET_ROUTE_IMAGE_STRING_CONSTANT = "routesSaveImage";
	public static final String ROUTE_DATA = "routeData";
	public static final String SEQUENCE_NUMBER = "sequenceNumber";

	/**Bike MANAGER**/
	public static final String BIKE_DETAIL_STRING_CONSTANT = "bikeDetails";
	/**
	 * Four related keys differ here: "batterySerialNumber", "batterySerial", "serialNumber" and
	 * "SerialNumber", the last with a capital S.
	 */
	public static final String BATTERY_SERIAL_NUMBER_CONSTANT = "batterySerialNumber";
	public static final String BIKE_NICKNAME_STRING_CONSTANT = "bikeNickname";
	public static final String BIKE_IMAGE_STRING_CONSTANT = "bikeImage";

	/**Bike MANAGER 3 **/
	public static final String BILL_ID        = "billId";
	public static final String GET_ROUTE_PICS = "getRoutePics";
	public static final String CHANGE_BATTERY = "battery_change";
	public static final String DELETE_ROUTE_PICS = "deleteRoutePics";
	public static final String ROUTE_PICS = "routePics";
	/**
	 * The value is the field name itself in upper case, unlike the camelCase values around it.
	 */
	public static final String UPLOADED_BILL = "UPLOADED_BILL";

	/**
	 * The value is "detailObj", spelled differently from the field name.
	 */
	public static final String DATAIL_OBJ_STRING_CONSTANT = "detailObj";

	public static final String PIC_S3_TOKEN ="picS3Token";

	public static final String LIKES_STRING_CONSTANT = "likes";
	public static final String ADD_LIKE_STRING_CONSTANT = "contentsSet_likes";
	/**
	 * Pairs with ADD_LIKE_STRING_CONSTANT; the values differ only in "Set" versus "Remove", and
	 * the comment pair below follows the same pattern.
	 */
	public static final String REMOVE_LIKE_STRING_CONSTANT = "contentsRemove_likes";


	public static final String POST_NEW_COMMENT_STRING_CONSTANT = "contentsSet_comments";
	public static final String REMOVE_COMMENT_STRING_CONSTANT = "contentsRemove_comments";

    public static final String GENDER_STRING_CONSTANT = "gender";
    public static final String FB_ID_STRING_CONSTANT= "fbId";
    /**
     * "personal_pageBlock" is not a prefix of "personal_pageUnblock", so each matches only itself.
     */
    public static final String BLOCK_USER_STRING_CONSTANT = "personal_pageBlock";
    public static final String BLOCKED_STRING_CONSTANT = "blocked";
    public static final String BLOCKER_ID_STRING_CONSTANT = "blockerId";
    public static final String BLOCKED_ID_STRING_CONSTANT = "blockedId";

	//USer Session
	public static final String IS_FROM_PUSH = "isFromPush";
	public static final String ACHIEVEMENT_DETAILS_STRING_CONSTANT = "achievementsDetails";

	// security
	public static final String SECURITY_GET_SETTINGS = "securityGetSettings";
	public static final String SECURITY_SET_SETTINGS = "securitySetSettings";
	public static final String SECURITY_GET_STATUS   = "bikeStatus";
	/**
	 * Unlike its neighbours, the GET_STATUS value starts with "bike" rather than "security".
	 */
	public static final String SECURITY_GET_LOCATION_AND_STATUS   = "securityGetLocationAndStatus";

	public static final String REQUEST_PASSWORD_STRING_CONSTANT = "userRequestPassword";

	//BIke OverView
	public static final String NEW_BATTERY_SERIAL_NUMBER = "newBatterySerial";
	public static final String DISCONNECT_BIKE_STRING_CONSTANT = "batteryDisconnectBike";

	public static final String VIDEO_CHANNEL_LIST = "videoChannelList";

	// Bike Statistics
    public static final String SHARE_IMAGE_PATH = "share_image_url";


	public static final String LOW_CASE_BIKE_STRING_CONSTANT = "bike";
	public static final String LOW_CASE_USER_STRING_CONSTANT = "user";

    // share fb
    public static final String SHARE_FB = "share_fb_url";

    //weather
    public static final String WEATHER_URL = "weather_url";

	//Personal Page
	public static final String TOT_ROUTE_USED_STRING_CONSTANT = "totRouteUsed";
	public static final String ALLOW_FACEBOOK_STRING_CONSTANT = "allowFb";
	public static final String ALLOW_TWITTER_STRING_CONSTANT = "allowTwitter";


	/**
	 * Capitalised "SerialNumber" differs from SERIAL_NUMBER_STRING_CONSTANT's "serialNumber" under
	 * case-sensitive comparison.
	 */
	public static final String JSON_SERIAL_NUMBER_STRING_CONSTANT = "SerialNumber";

	//Menu
	public static final String TOT_KM_DAY_ONE_STRING_CONSTANT = "totKmDay1";
	/**
	 * The five day keys differ only in the trailing digit, so day 3 gives "totKmDay" followed by
	 * 3, the value of TOT_KM_DAY_THREE_STRING_CONSTANT.
	 */
	public static final String TOT_KM_DAY_TWO_STRING_CONSTANT = "totKmDay2";
	public static final String TOT_KM_DAY_THREE_STRING_CONSTANT = "totKmDay3";
	public static final String TOT_KM_DAY_FOUR_STRING_CONSTANT = "totKmDay4";
	public static final String TOT_KM_DAY_FIVE_STRING_CONSTANT = "totKmDay5";
	public static final String TOT_GLOBAL_SAVED_CO_STRING_CONSTANT = "totGlobalSavedCo2";

	//bike modes
	public static final String LOCATION_STRING_CONSTANT = "location";
	public static final String LAST_USED_DATE_STRING_CONSTANT = "lastUsedDate";



	// Batttery
	public static final String LAST_DIAGNOSTIC_DATA            = "lastDiagnosticData_";
	public static final String SAVE_LOG_BYTE_ARRAY_STRING_CONSTANT  = "saveLogAsByteArray";

	// Observer keys
	public static final String OBSERVER_KEY_BOARD_STATUS_REGISTER = "boardStatusRegister";
	/**
	 * "diagnosticData" is a prefix of "diagnosticDataFull" in the next field, and differs from
	 * "batteryDiagnosticData" further down.
	 */
	public static final String OBSERVER_KEY_DIAGNOSTIC_DATA = "diagnosticData";
	public static final String OBSERVER_KEY_DIAGNOSTIC_DATA_FULL = "diagnosticDataFull";
	public static final String OBSERVER_KEY_RUN_TIME_TO_EMPTY = "runTimeToEmpty";
	public static final String OBSERVER_REMAINING_CHARGE_TIME = "remainingChargeTime";
	public static final String OBSERVER_REMAINING_RANGE_IN_SUPPORT_MODE = "remainingRangeInSupportMode";
	public static final String RANGEKM = "rangeKm";

	//geniric
	public static final String WARRANTY_INFO        = "warrantyInfo";


	// Map Constants

	public static final int     WATERMARK_BOTTOM_SPAN = 50;
	/**
	 * These watermark ints carry no unit in this class; a width of 190 and height of 75 give a 190
	 * by 75 area in whatever unit the drawing code applies.
	 */
	public static final int     WATERMARK_RIGHT_SPAN = 10;
	public static final int     WATERMARK_IMAGE_PLACEHOLDER_WIDTH = 190;
	public static final int     WATERMARK_IMAGE_PLACEHOLDER_HEIGHT = 75;

	public static final String NUM = "num";
	public static final String OS = "os";
	public static final String VERSION = "version";

	public static final String IDS = "ids";
	public static final String GET_EXCHANGE_RATES = "exchangeRates";


	public static final String GET_ACHIEVEMENT_UPDATE_LIST_STRING_CONSTANT = "achievementsUpdated_list";


    //Open Weather
    public static final String OPEN_WEATHER_MAP_URL = "open_weather_map_url";
    /**
     * Both weather values are key names ending in _url, not addresses themselves.
     */
    public static final String OPEN_WEATHER_MAP_FORECAST_URL = "open_weather_map_forecast_url";

    public static final String GET_APP_VERSION_PERMISSION = "getAppVersionPermission";

    public static final String BATTERY_SAVE_STRING_CONSTANT = "batterySaveDiagnosticData";

    /**
     * An int threshold whose unit and whether a reading of exactly 30 passes are left to the code
     * that compares against it.
     */
    public static final int LOCATION_HORIZONTAL_ACCURACY_THRESHOLD = 30;

	public static final String PRESENTATION_SCREEN = "presentationScreen";
	public static final String CONNECT_BIKE_STRING_CONSTANT = "userConnectToBike";

	public static final String GET_DIAGNOSTIC_DATA_STRING_CONSTANT = "batteryDiagnosticData";
	public static final String REAL_TIME_DATA_STRING_CONSTANT = "saveRealTimeData";
	/**
	 * Unlike the other strings, these two hold complete absolute web addresses, usable as they
	 * stand without any lookup.
	 */
	public static final String PROPHETE_PDF_URL = "https://downloads.bikebrand.example/manuals/e_bike-2019-manual.pdf";
	public static final String PROPHETE_YOUTUBE_URL = "https://www.youtube.com/BikeBrandChannel";

	/**
	 * The values are "userUpdateEsocialUserWithFb" and "userUpdatePermission"; the SETING field
	 * names do not appear in them.
	 */
	public static final String SETING_SN_ASSOCIATION_STRING_CONSTANT = "userUpdateEsocialUserWithFb";
	public static final String SETING_SN_PERMISSION_STRING_CONSTANT = "userUpdatePermission";

	// Software update
	public static final String BIKE_GET_ALL_MODELS = "bike_get_all_models";
	public static final String GET_BIKE_INFO_STRING_CONSTANT = "bikeGetBikeInfo";
	/**
	 * The value is "bikeUserList", so the field name's GET does not appear in the key.
	 */
	public static final String GET_BIKE_LIST_STRING_CONSTANT = "bikeUserList";
	public static final String BIKE_CHANGE_MODEL = "bike_change_model";
	public static final String SOFTWARE_UPDATE_FORCE_UPDATE = "bike_force_update";
	public static final String SOFTWARE_UPDATE_INFO = "software_info";
	public static final String TRACKER_UPDATE_ANTITHEFT_STATUS = "trackerUpdateAntitheftStatus";
	public static final String CONTROLLER_DISTANCE = "controllerDistance";
	public static final String BIKE_FRAME_SN = "bikeFrameSn";
	public static final String UPDATE_CONTACT = "updateContact";
	public static final String REMOTE_COMMAND = "remoteCommand";
	public static final String REMOTE_LOG = "remoteLog";
	public static final String DOWNLOAD_STRING_CONSTANT = "download";

	public static final String USER_VERIFY = "user_verify";
    /**
     * "user_verify" is a prefix of this "user_verify_confirm" value, so only exact comparison
     * separates them.
     */
    public static final String USER_VERIFY_CONFIRM = "user_verify_confirm";
	public static final String CONFIRMED = "confirmed";
	public static final String GET_SHARE_IMAGE_STRING_CONSTANT = "userGetShareImage";
	public static final String GET_USER_IMAGE_STRING_CONSTANT       = "userGetImage";
	public static final String SAVE_USER_IMAGER_STRING_CONSTANT         = "loginSaveImage";
	public static final String SET_USER_IMAGE_STRING_CONSTANT         = "userSetImage";

    public static final String GET_BIKE_PROFILE = "getBikeProfile";

	/**
	 * The value is "verificationCode", not the field name's wording.
	 */
	public static final String CONFIRM_CODE = "verificationCode";
	public static final String ALL_CAPITOL_CONTENT_ID_STRING_CONSTANT = "CONTENT_ID";
	/**
	 * The value carries an extra "EXTRA_" prefix that ALL_CAPITOL_CONTENT_ID_STRING_CONSTANT's
	 * "CONTENT_ID" lacks.
	 */
	public static final String ALL_CAPITOL_CONTENT_TYPE_STRING_CONSTANT = "EXTRA_CONTENT_TYPE";
	public static final String ALL_CAPITOL_IS_KM_STRING_CONSTANT = "IS_KM";
	public static final String ALL_CAPITOL_IS_BIKE_STRING_CONSTANT = "IS_BIKE";
	public static final String ALL_CAPITOL_USER_KM_STRING_CONSTANT = "USER_KM";
	public static final String ALL_CAPITOL_GLOBAL_CO_STRING_CONSTANT = "GLOBAL_CO2";
	/**
	 * The values are "CO2_KM" and "CO2_CO2", spelled differently from the CO_MK and CO_CO field
	 * names.
	 */
	public static final String ALL_CAPITOL_CO_MK_STRING_CONSTANT = "CO2_KM";
	public static final String ALL_CAPITOL_CO_CO_STRING_CONSTANT = "CO2_CO2";
	public static final String ALL_CAPITOL_USER_ID_STRING_CONSTANT = "USER_ID";
	public static final String ALL_CAPITOL_BIKE_BRAND_STRING_CONSTANT = "BIKE_BRAND";
	public static final String ALL_CAPITOL_BIKE_MODEL_STRING_CONSTANT = "BIKE_MODEL";
	public static final String ALL_CAPITOL_BIKE_PURCHASE_DATE_STRING_CONSTANT = "BIKE_PURCHASE_DATE";
	public static final String ALL_CAPITOL_ACH_TITLE_STRING_CONSTANT = "ACH_TITLE";
	public static final String ALL_CAPITOL_ACH_DESCRIPTION_STRING_CONSTANT = "ACH_DESCRIPTION";
	public static final String ALL_CAPITOL_ACH_ICON_STRING_CONSTANT = "ACH_ICON";
	public static final String ALL_CAPITOL_ACH_ID_STRING_CONSTANT = "ACH_ID";

	public static final String GET_BIKE_PASSPORT  = "getBikePassport";
	/**
	 * Differs from GET_BIKE_PASSPORT only in its first word, download versus get.
	 */
	public static final String DOWNLOAD_BIKE_PASSPORT = "downloadBikePassport";



}
