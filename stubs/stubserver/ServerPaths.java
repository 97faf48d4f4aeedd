// Stand-in for the app's own backend (and the outside web APIs it calls): the path table.
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The path of every key the app resolves through ServerPathHelper.getLink(key). These are the
 * values of src/main/assets/server_paths.properties ("path.&lt;key&gt;=&lt;value&gt;"); the two
 * must stay the same. A path is relative to one of the three server roots (main /api/, diagnostic
 * /diag/, stats /stats/); the server answers every key under each root. getAppVersionPermission,
 * weather_url and s3_endpoint are absolute URLs; routeData and routePics are S3 folder names.
 * Templates: {{bikeId}} (software_info, bike_force_update, batteryDiagnosticData), %1 and %2
 * (downloadBikePassport).
 */
final class ServerPaths {

    static final String HOST = "127.0.0.1";
    static final int PORT = 8089;
    static final String ROOT = "http://" + HOST + ":" + PORT;

    static final String MAIN = "api";
    static final String DIAGNOSTIC = "diag";
    static final String STATS = "stats";

    static final Map<String, String> PATHS;

    static {
        Map<String, String> p = new LinkedHashMap<>();
        // app version, weather, S3 (absolute URLs)
        p.put("getAppVersionPermission", ROOT + "/app/version/permission");
        // All three weather keys point at the one /weather/ path of this local server instead of
        // at the OpenWeatherMap service.
        p.put("weather_url", ROOT + "/weather/");
        p.put("open_weather_map_url", ROOT + "/weather/");
        p.put("open_weather_map_forecast_url", ROOT + "/weather/");
        // The S3 endpoint is this local server's root, not Amazon S3, so S3 requests for the
        // routeData and routePics folders go to this server.
        p.put("s3_endpoint", ROOT);
        // S3 folders
        p.put("routeData", "routeData");
        p.put("routePics", "routePics");
        // account
        p.put("user_login", "user/login");
        p.put("user_loginFb", "user/loginFb");
        p.put("user_register", "user/register");
        p.put("user_verify", "user/verify");
        p.put("user_verify_confirm", "user/verify/confirm");
        p.put("verificationCode", "user/verify/code");
        p.put("user_follow_approval", "user/follow/approval");
        p.put("user_abort_wizard", "user/abortWizard");
        p.put("userRequestPassword", "user/requestPassword");
        p.put("userUpdateMailAndPassword", "user/updateMailAndPassword");
        p.put("update_user", "user/profile");
        p.put("userEditProfile", "user/editProfile");
        p.put("userUpdateMeasureUnit", "user/measureUnit");
        p.put("userUpdateTotTimeAndDaysInRow", "user/totTimeAndDaysInRow");
        p.put("userUpdateEsocialUserWithFb", "user/facebook");
        p.put("userUpdatePermission", "user/permission");
        p.put("userCo2_details", "user/co2/details");
        p.put("updateContact", "user/contact");
        p.put("blacklist", "user/blacklist");
        p.put("loginPrivacy_policy", "login/privacy/version");
        p.put("loginGet_privacy_policy", "login/privacy/text");
        p.put("loginUpdate_privacy_version", "login/privacy/accept");
        p.put("loginSaveImage", "login/image");
        p.put("userSetImage", "user/image/set");
        p.put("userGetImage", "user/image");
        p.put("userGetShareImage", "user/image/link");
        p.put("pushSetToken", "push/token");
        p.put("pushGetSettings", "push/settings/get");
        p.put("pushSettings", "push/settings/set");
        // bikes
        p.put("bikeUserList", "bike/list");
        p.put("bikes_preview", "bike/preview");
        p.put("bikeInsert", "bike/insert");
        p.put("bikeFindByBikeSerial", "bike/find/serial");
        p.put("bikeFindByBtName", "bike/find/btName");
        p.put("userConnectToBike", "bike/connect");
        p.put("batteryDisconnectBike", "bike/disconnect");
        p.put("bike_cancel", "bike/remove");
        p.put("bikeDetails", "bike/details");
        p.put("bikeGetBikeInfo", "bike/info");
        p.put("bike_get_all_models", "bike/models");
        p.put("bike_change_model", "bike/model/change");
        p.put("bikeGetImage", "bike/image");
        p.put("bikeGetLandscapeBrandImage", "bike/brand/image");
        p.put("getBikeProfile", "bike/profile");
        p.put("getBikePassport", "bike/passport");
        p.put("downloadBikePassport", "bike/passport/%1/%2/pdf");
        p.put("bikeUpdateBill", "bike/bill");
        p.put("update_bill", "bike/bill/update");
        p.put("bikeStats", "bike/stats");
        p.put("calculateReachGet", "bike/reach");
        p.put("warrantyInfo", "bike/warranty");
        p.put("remoteCommand", "bike/remoteCommand");
        p.put("bike_cmd", "bike/cmd");
        p.put("bikeStatus", "bike/status");
        p.put("software_info", "bike/{{bikeId}}/software/info");
        p.put("bike_force_update", "bike/{{bikeId}}/software/forceUpdate");
        p.put("download", "download");
        // battery / diagnostics
        p.put("battery_change", "battery/change");
        p.put("batteryDiagnosticData", "battery/{{bikeId}}/diagnostic");
        p.put("batterySaveDiagnosticData", "battery/diagnostic/save");
        p.put("batterySaveEvents", "battery/events/save");
        p.put("saveRealTimeData", "battery/realtime/save");
        p.put("batteryGetDesignCapacity", "battery/designCapacity");
        p.put("batteryValidateBtName", "battery/btName/validate");
        p.put("remoteLog", "log/upload");
        // routes and navigation
        p.put("routesList", "routes/list");
        p.put("routesDetails", "routes/details");
        p.put("routesDetailsV2", "routes/detailsV2");
        p.put("routeProfile", "routes/profile");
        p.put("routesRemove", "routes/remove");
        p.put("routesSaveImage", "routes/image/save");
        p.put("routesGetImage", "routes/image");
        p.put("getRoutePics", "routes/pics");
        p.put("deleteRoutePics", "routes/pics/delete");
        p.put("routeStats", "routes/stats");
        p.put("picS3Token", "s3/token");
        p.put("navigationStart", "navigation/start");
        p.put("navigationRecord", "navigation/record");
        p.put("navigationRecord2", "navigation/record2");
        p.put("navigationRecord3", "navigation/record3");
        p.put("navigationRecordAggregate", "navigation/record/aggregate");
        p.put("navigationEnd", "navigation/end");
        p.put("navigationDestinationsList", "navigation/destinations");
        p.put("navigationSaveRoute", "navigation/route/save");
        p.put("navigationSetDestination", "navigation/destination");
        p.put("navigationSetFavourite", "navigation/favourite");
        // social
        p.put("socialContentList", "social/contents");
        p.put("socialContent", "social/content");
        p.put("socialCommentList", "social/comments");
        p.put("socialComment", "social/comment");
        p.put("socialLike", "social/like");
        p.put("socialFollow", "social/follow");
        p.put("socialSetFollow", "social/follow/set");
        p.put("social_user", "social/users");
        p.put("contentsSet_likes", "contents/likes/set");
        p.put("contentsRemove_likes", "contents/likes/remove");
        p.put("contentsSet_comments", "contents/comments/set");
        p.put("contentsRemove_comments", "contents/comments/remove");
        p.put("contentsSet_share", "contents/share");
        p.put("explorePopular_list", "explore/popular_list");
        p.put("exploreFriend_list", "explore/friend_list");
        p.put("achievementsDetails", "achievements/details");
        p.put("achievementsUpdate_unlocked", "achievements/update_unlocked");
        p.put("achievementsUpdate_metrical", "achievements/update_metrical");
        p.put("achievementsUnlocked_list", "achievements/unlocked_list");
        p.put("achievementsUpdated_list", "achievements/updated_list");
        p.put("personal_pageGet_all_users", "personal_page/all_users");
        p.put("personal_pageGet_fb_users", "personal_page/fb_users");
        p.put("personal_pageDelete_followed", "personal_page/delete_followed");
        p.put("personal_pageSave_following", "personal_page/save_following");
        p.put("personal_pageBlock", "personal_page/block");
        p.put("personal_pageUnblock", "personal_page/unblock");
        p.put("share_fb_url", "share/fb");
        p.put("share_image_url", "share/image");
        p.put("videoChannelList", "videos/channel");
        // inbox and notifications
        p.put("inboxGetList", "inbox/list");
        p.put("inboxGetUserImage", "inbox/image/user");
        p.put("inboxGetBrandImage", "inbox/image/brand");
        p.put("inboxMessageDetail", "inbox/message");
        p.put("inboxMessageNotification", "inbox/message/notification");
        p.put("inboxCreateMessageComment", "inbox/message/comment");
        p.put("inboxTicketDetail", "inbox/ticket");
        p.put("inboxTicketNotification", "inbox/ticket/notification");
        p.put("inboxCreateTicketComment", "inbox/ticket/comment");
        p.put("inboxCreateTicket", "inbox/ticket/create");
        p.put("inboxGetUnreadMessages", "inbox/unread");
        p.put("notificationsList", "notifications/list");
        // crash detection
        p.put("crashContact", "crash/contacts");
        p.put("crashSupportContact", "crash/requests");
        // security and antitheft
        p.put("securityGetSettings", "security/settings");
        p.put("securitySetSettings", "security/settings/set");
        p.put("securityGetLocationAndStatus", "security/locationAndStatus");
        p.put("alarmRoutesHistory", "security/alarms");
        p.put("alarmRouteDetail", "security/alarms/route");
        p.put("trackerUpdateAntitheftStatus", "tracker/antitheft");
        // information
        p.put("presentationScreen", "presentation/screens");
        p.put("exchangeRates", "exchangeRates");
        PATHS = Collections.unmodifiableMap(p);
    }

    private ServerPaths() {
    }
}
