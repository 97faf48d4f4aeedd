/*
 * Shares a route or bike through the server and, when the Facebook app flag is set, through a
 * Facebook link share first, keeping one share request at a time in static fields. share() checks
 * the inputs, formats the distance and time text, sets sharingInProgress and calls the activity's
 * shareWithPermission. shareContent reads those stored fields, so it depends on an earlier share()
 * call that passed the checks. Every path ends in shareViaServer, which posts to the server and
 * reports to the stored ShareListener. initializeSingletonInstance must run before get(), and a
 * new share() call replaces all stored state from the previous one.
 */
package com.talnoria.esocialbike.mobileapp.util;

import app.text.AppHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean.ContentType;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.facebook.share.model.ShareLinkContent;

public class ShareUtil {
    //Members
    //static members
    @SuppressLint("StaticFieldLeak")
    private static ShareUtil instance;
    /**
     * Set only by the constructor, so it is the context given to the first
     * initializeSingletonInstance call; every string lookup here reads it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Activity and listener are replaced by each share() call, so callbacks of an older share
     * report to whichever pair is stored at that moment.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseActivity activity;
    private static ShareListener shareListener;

    /**
     * Filled only when share() passes its checks; a rejected call leaves the previous values in
     * place.
     */
    private static ContentType contentType;
    private static String ownerId;
    private static String routeId = "";
    private static String bikeName, bikeImage, timeText, distanceText;
    /**
     * Written on every share() call, rejected ones included, and read by onActivityResult and
     * shareContent.
     */
    private static boolean useFacebook;

    /**
     * share() sets this to false first, then to true only after its checks pass; the server
     * callbacks or the offline branch clear it again.
     */
    private static boolean sharingInProgress;

    /**
     * Factory method
     *
     * @return single instance of this class
     */
    public static ShareUtil get() {
        // Throws instead of creating the instance lazily because the constructor needs a Context
        // that only initializeSingletonInstance supplies.
        ShareUtil instanceReturn = instance;
        if (instanceReturn == null) {
            throw new ExceptionInInitializerError("Please first initialize the ShareUtil");
        }
        return instanceReturn;
    }

    /**
     * The social flag picks the fb or tw resource pair; both callers in this class pass true.
     */
    @NonNull
    private static String describeRoute(boolean social) {
        // The literal text "null" (any case) in bikeName selects the no-bike wording. distanceText
        // and timeText are empty when the current call passed a null distance or time.
        Resources resources = appContext.getResources();
        // check if there is a bike selected on the user
        return (!bikeName.equalsIgnoreCase("null")) ? (resources.getString(social ? R.string.fb_bundle_description_route
                : R.string.tw_bundle_description_route, distanceText, timeText, appContext.getString(R.string.app_label), bikeName))
                : (resources.getString(social ? R.string.fb_bundle_description_route_no_bike
                : R.string.tw_bundle_description_route_no_bike, distanceText, timeText, appContext.getString(R.string.app_label)));
    }

    /**
     * Builds the share description from the content type, leaving it empty for any other ordinal,
     * then posts it to the server or reports the failure at once when offline.
     */
    private static void shareViaServer(String resourceId, ContentType contentType) {
        String description = "";
        // ordinal 1 is the route content, 2 and 3 are bike contents
        int ordinal = contentType.ordinal();
        if (ordinal == 1) {
            description = describeRoute(true);
        } else if (ordinal == 2 || ordinal == 3) {
            description = appContext.getResources().getString(R.string.fb_bundle_description_bike, bikeName);
        }

        if (ConnectionHelper.isConnected(appContext)) {
            new SocialLogic().shareContent(resourceId, contentType, description, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String response, String tag) {
                    // The in-progress flag is cleared only inside this null check, before the
                    // listener is told.
                    if (shareListener != null) {
                        sharingInProgress = false;
                        shareListener.onShareSuccess();
                    }

                    // The success toast appears only when the share_button_show integer is 0;
                    // otherwise the listener is the only feedback.
                    if (activity.getResources().getInteger(R.integer.share_button_show) == 0) {
                        Toast.makeText(ApplicationSingleton.getApplication(), appContext.getResources().getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onResponseParsed(String tag, Object response) {

                }

                @Override
                public void onResponseError(String error, int statusCode) {
                    // A server error shows a toast, clears the flag and notifies the listener, in
                    // that order.
                    Toast.makeText(ApplicationSingleton.getApplication(), appContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                    sharingInProgress = false;
                    shareListener.onShareError();
                }
            });
        } else {
            // Offline, no request is sent; the user gets a toast and the listener gets
            // onShareError straight away.
            Toast.makeText(ApplicationSingleton.getApplication(), appContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            sharingInProgress = false;
            shareListener.onShareError();
        }
    }

    /**
     * Instantiate the static factory instance with a context.
     *
     * @param context (usually) the application context
     */
    public static void initializeSingletonInstance(Context context) {
        // A null context fails with an Error rather than an exception, just as get() does before
        // initialization.
        if (context == null) {
            throw new ExceptionInInitializerError("Context must not be null");
        }

        // Later calls are ignored, so the first context is kept even if a different one is passed.
        if (instance == null) {
            instance = new ShareUtil(context);
        }
    }

    /**
     * Private constructor of the ShareUtil.
     *
     * @param context a context
     */
    private ShareUtil(Context context) {
        appContext = context;
    }

    public boolean isSharingInProgress() {
        return sharingInProgress;
    }

    /**
     * Activity results go to the Facebook CallbackManager only when the last share() call set
     * fbApp; otherwise they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (useFacebook) {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * contentType, bikeName, bikeImage, ownerId and routeId are required, and routeId "0" counts
     * as missing; if any check fails, onShareError fires at once and only the listener, activity
     * and Facebook flag are stored. Distance and time are optional.
     */
    public void share(String ownerId, boolean fbApp, boolean fbEnabled, String routeId, ContentType contentType,
                      String bikeName, String bikeImage, Double distance, Long time, @NonNull ShareListener shareListener, @NonNull BaseActivity activity) {
        sharingInProgress = false;

        ShareUtil.shareListener = shareListener;
        ShareUtil.activity = activity;
        ShareUtil.useFacebook = fbApp;

        if (contentType == null || bikeName == null || bikeImage == null || routeId == null || routeId.equals("0") || ownerId == null) {
            ShareUtil.shareListener.onShareError();
        } else {
            ShareUtil.bikeName = bikeName;

            if (time != null) {
                // Long division drops the remainder: a time of 90500 reaches DateHelper as 90.
                ShareUtil.timeText = DateHelper.calculateTime(appContext, time / 1000);
            } else {
                ShareUtil.timeText = "";
            }

            if (distance != null) {
                // The cast truncates: a distance of 12.3456 becomes 12345. The unit label follows
                // the user's metric setting, with a space before it.
                ShareUtil.distanceText = DistanceHelper.getDistanceUserRelated((int) (distance * 1000), UserSingleton.get().getUser().isMetric()) + " " + (UserSingleton.get().getUser().isMetric() ? appContext.getString(R.string.route_km) : appContext.getString(R.string.route_miglia));
            } else {
                ShareUtil.distanceText = "";
            }

            ShareUtil.bikeImage = bikeImage;
            ShareUtil.contentType = contentType;
            ShareUtil.ownerId = ownerId;
            ShareUtil.routeId = routeId;
            ShareUtil.sharingInProgress = true;
            // The share itself starts elsewhere; this call only hands control to the activity.
            ShareUtil.activity.shareWithPermission();
        }
    }

    public void shareContent() {
        if (useFacebook) {
            FacebookManager fbManager = FacebookManager.getInstance();
            BaseActivity mActivity = activity;
            ApplicationSingleton application = ApplicationSingleton.getApplication();

            ContentType localContentType = contentType;
            String shareImage = "";
            String shareType = "";
            String title = "";

            // ordinal 1 is the route content, 2 and 3 are bike contents
            int ordinal = localContentType.ordinal();
            // The route image name joins the owner and route ids, so owner "42" and route "7" give
            // "42_7_map.jpg".
            if (ordinal == 1) {
                title = describeRoute(true);
                shareType = "route";
                shareImage = ownerId + "_" + routeId + "_map.jpg";
            } else if (ordinal == 2 || ordinal == 3) {
                title = appContext.getResources().getString(R.string.fb_bundle_description_bike, bikeName);
                shareType = "bike";
                shareImage = bikeImage;
            }

            // One exact bike name, compared ignoring case, picks the alternate link resource;
            // every other name uses share_link.
            String linkUrl = (!bikeName.equalsIgnoreCase("E.ON Mobility")) ? appContext.getString(R.string.share_link) : appContext.getString(R.string.share_link_eon);

            String host = Uri.parse(application.getServerPath()).getHost();
            // shareType becomes a path segment and each value is URL-encoded as a query parameter;
            // an ordinal other than 1, 2 or 3 leaves the segment, title and imageName empty.
            Uri url = Uri.parse(application.getServerPath() + application.getPath("share_fb_url")).buildUpon()
                    .appendPath(shareType)
                    .appendQueryParameter("redirect_uri", linkUrl)
                    .appendQueryParameter("title", title)
                    .appendQueryParameter("description", appContext.getResources().getString(R.string.fb_bundle_caption))
                    .appendQueryParameter("imageName", shareImage)
                    .appendQueryParameter("host", host)
                    .build();

            // Only the URL goes into ShareLinkContent; the title, caption and image travel as
            // query parameters of that URL.
            fbManager.share(mActivity, new ShareLinkContent.Builder()
                            .setContentUrl(url)
                            .build()
                    , new FacebookManager.FacebookManagerShareListener() {
                        @Override
                        public void onFacebookShareSuccess(String facebookContentId) {
                            // Success, cancel and error all still call shareViaServer, so the
                            // server record and the listener callback happen whatever Facebook
                            // returns.
                            shareViaServer(routeId, contentType);
                            AppHelpers.showToast(R.string.share_success_fb, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFacebookShareCanceled() {
                            AppHelpers.showToast(R.string.share_failed_fb, Toast.LENGTH_SHORT);
                            shareViaServer(routeId, contentType);
                        }

                        @Override
                        public void onFacebookShareError(@NonNull String errorMessage) {
                            // Only the exact "FB_ID_ERROR" message gets its own toast; any other
                            // error shows the generic failure.
                            if ("FB_ID_ERROR".equals(errorMessage)) {
                                AppHelpers.showToast(R.string.alert_wrong_fb_id, Toast.LENGTH_SHORT);
                            } else {
                                AppHelpers.showToast(R.string.share_failed_fb, Toast.LENGTH_SHORT);
                            }
                            shareViaServer(routeId, contentType);
                        }
                    }
            );
        }

        // Neither branch changes useFacebook, so only one of the Facebook path and this direct
        // server path runs per call.
        if (!useFacebook) {
            shareViaServer(routeId, contentType);
        }
    }

    /**
     * onShareSuccess comes only from a successful server response; onShareError covers rejected
     * inputs, server errors and no network.
     */
    public interface ShareListener {
        void onShareSuccess();

        void onShareError();
    }
}
