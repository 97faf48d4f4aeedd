/*
 * Sets up the app-wide services in onCreate: the lifecycle and preference managers, the HTTP
 * client, the Facebook SDK, the Places client, the notification channel, font injection and the
 * Volley request policies. It keeps itself in a static field so other code can reach it through
 * getApplication(). It then picks a build type from the manifest meta-data key
 * application.build.type, falling back to PRODUZIONE, and asks ServerPathHelper for the main,
 * diagnostic and stats server paths of that type. Finally it loads two raw JSON resources: the
 * flavour settings into a FlavorSettings object, and the answer descriptor into a map from each
 * answer key to [contentName, contentID]. The getters return whatever onCreate stored, so they
 * return null before onCreate has run or after a load step failed. setServerPath and
 * setServerPathForDemo later switch the three paths between the configured build type and the demo
 * one.
 */
package com.talnoria.esocialbike.mobileapp.model.entities.singletons;

import app.text.AppHelpers;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.readers.AssetsPropertyReader;
import com.talnoria.esocialbike.mobileapp.lib.readers.ServerPathHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.HttpsTrustManager;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.FlavorSettings;
import com.talnoria.esocialbike.mobileapp.model.entities.DiagnosticDataEntity;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.FirebaseAnalyticsManager;
import com.facebook.CallbackManager;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skobbler.ngx.SKMaps;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSingleton extends Application {
    private final static String TAG = "ApplicationSingleton";

    /**
     * Assigned partway through onCreate; getApplication() returns null until then, and
     * getContext() throws.
     */
    private static ApplicationSingleton instance;

    private ServerPathHelper mServerPathHelper;

    /**
     * Kept after startup so setServerPath can recompute the paths after setServerPathForDemo has
     * overridden them.
     */
    private String mBuildTypeAsString;
    private String mServerPath;
    private String mDiagnosticServerPath;
    private String mStatsServerPath;
    private AssetsPropertyReader reader;
    private DiagnosticDataEntity diagnosticDataEntity;
    private boolean bluetoothOn = false;
    private PlacesClient placesClient;

    private CallbackManager callbackManager;

    private FlavorSettings settings;

    //answer descriptor
    private HashMap<String, ArrayList<String>> answerMap;

    /**
     * Registers one high-importance channel whose name and description are both the app label.
     * Below API 26 channels do not exist, so nothing happens there. Registering an existing id
     * again only updates its name and description, so running this on every launch adds no
     * duplicates.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_label);
            String description = getString(R.string.app_label);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("com.sitael.esb.prophete", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Converte la stringa in input nel rispettivo build_type (se esiste) al fine di determinare il server
     * a cui accedere (a seconda del tipo di build).
     *
     * @param enumAsString stringa, la quale indica la tipologia di build, da convertire nel relativo enumerativo
     * @return il build_type associato alla stringa passata in input, <b>null</b> se tale stringa è priva di un
     * enumerativo associato nella classe statica associata del {@link ServerPathHelper}
     */
    private ServerPathHelper.BUILD_TYPE fromStringToBuildType(String enumAsString) {
        // enumAsString must not be null, because a String switch dereferences it. Matching is
        // exact and case-sensitive, so "produzione" reaches the default branch and yields null.
        switch (enumAsString) {
            case "PRODUZIONE":
                return ServerPathHelper.BUILD_TYPE.BT_PRODUCTION;

            case "SVILUPPO":
                return ServerPathHelper.BUILD_TYPE.BT_INTERNAL_TEST;

            case "DEMO":
                return ServerPathHelper.BUILD_TYPE.BT_DEMO;

            case "COLLAUDO":
                return ServerPathHelper.BUILD_TYPE.BT_RELEASE_CANDIDATE;

            default:
                TalnoriaLogger.logError(TAG, "Tipo build sconosciuta");
                return null;
        }
    }

    /**
     * Returns the instance stored by onCreate, or null before that assignment.
     */
    public static ApplicationSingleton getApplication() {
        return instance;
    }

    /**
     * Inizializza l'SDK di Facebook
     */
    private void initializeFacebookSdk() {
        // The CallbackManager is created once here and handed out by getCallbackManager;
        // setCallbackManager can replace it later.
        FacebookManager.with(this);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Joins the lines without separators, which keeps valid JSON intact because raw line breaks
     * can only be whitespace between tokens. Try-with-resources closes the reader and the stream,
     * and an IOException propagates to the catch in onCreate.
     */
    private String readAnswerDescriptorFromJson() throws IOException {
        StringBuilder quizAnswerJson = new StringBuilder();
        InputStream is = getResources().openRawResource(R.raw.ui_answer_descriptor);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                quizAnswerJson.append(line);
            }
        }

        return quizAnswerJson.toString();
    }

    /**
     * Uses the same line-joining read as the answer descriptor, but read errors are only printed.
     * The partial or empty text is still passed on, and settings becomes whatever
     * AppHelpers.fromJsonString makes of it.
     */
    private void readFlavorSettingFromJson() {
        StringBuilder settingJson = new StringBuilder();
        InputStream is = getResources().openRawResource(R.raw.flavor_settings);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                settingJson.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closes the raw stream whether or not reading succeeded; a failure to close is only
            // printed.
            try {
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        settings = AppHelpers.fromJsonString(settingJson.toString(), FlavorSettings.class);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate starts the SDKs.
        MultiDex.install(this);
    }

    public HashMap<String, ArrayList<String>> getAnswerMap() {
        return this.answerMap;
    }

    public CallbackManager getCallbackManager(){
        return this.callbackManager;
    }

    public Context getContext(){
        // Goes through the static instance rather than this, so it throws if called before
        // onCreate has assigned it.
        return  instance.getApplicationContext();
    }

    public DiagnosticDataEntity getDiagnosticDataEntity() {
        return diagnosticDataEntity;
    }

    public String getDiagnosticServerPath() {
        return mDiagnosticServerPath;
    }

    public String getPath(String pathName) {
        // mServerPathHelper is built at the start of the try block in onCreate. If that
        // construction ended in the caught IOException, the field stays null and this call throws.
        return mServerPathHelper.getLink(pathName);
    }

    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    public AssetsPropertyReader getReader() {
        return reader;
    }

    public String getServerPath() {
        return mServerPath;
    }

    public FlavorSettings getSettings() {
        return settings;
    }

    public String getStatsServerPath() { return mStatsServerPath; }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    /**
     * Replaces answerMap with a fresh map keyed by each top-level key; each value is a list with
     * contentName at index 0 and contentID at index 1. For example,
     * {"a1":{"contentName":"x","contentID":"7"}} gives a1 -> [x, 7]. An entry that is not an
     * object, or that lacks either field, throws JSONException and leaves answerMap holding only
     * the entries put so far.
     */
    public void jsonToMap(String answerDescriptor) throws JSONException {
        this.answerMap = new HashMap<>();
        JSONObject jObject  = new JSONObject(answerDescriptor);
        Iterator<?> keys = jObject.keys();

        while(keys.hasNext() ) {
            ArrayList<String> contentValues = new ArrayList<>();

            String key = (String)keys.next();
            JSONObject data = jObject.getJSONObject(key);

            contentValues.add(data.getString("contentName"));
            contentValues.add(data.getString("contentID"));

            this.answerMap.put(key, contentValues);
        }
    }

    @Override
    public void onCreate() {
        // These two managers come first because the counter reset just below goes through
        // SharedPreferenceManager.get().
        LifecycleManager.with(this);
        SharedPreferenceManager.with(this);
        HTTPClientUtil.initialize();
        initializeFacebookSdk();
        // reset the stored post counters
        SharedPreferenceManager.get().remove("NUMBER_OF_POSTS");
        SharedPreferenceManager.get().remove("NUMBER_OF_POSTS_GENERAL");
        // Places must be initialised with the key before createClient can be called.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_server_key));
        placesClient = Places.createClient(this);
        super.onCreate();

        createNotificationChannel();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/avenir/AvenirLTStd-Roman.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Assigned before the property-reader block, which reaches the context through
        // getApplication(); code earlier in onCreate cannot use getApplication().
        instance = this;
        ShareUtil.initializeSingletonInstance(this);

        // Abilito la compressione delle richieste http
        VolleyRestHelper.getInstance().setActivateGzip(true);

        diagnosticDataEntity = new DiagnosticDataEntity();

        // Each properties file gets its own reader, and the array under its key goes to the shared
        // VolleyRestHelper. All the steps share one catch, so an IOException skips the remaining
        // steps, and the helper keeps only the lists set before the failure.
        try {
            //caricamento path servers
            mServerPathHelper = new ServerPathHelper(getApplicationContext());

            //caricamento delle regole di invalidazione della cache
            reader = new AssetsPropertyReader(getApplication().getApplicationContext());
            // This reader is kept in a field and returned by getReader, unlike the readers below,
            // whose arrays are handed on at once.
            reader.getProperties("cache_invalidation_rules.properties");

            //caricamento dalla lista delle chiamate da riprovare ad oltranza
            AssetsPropertyReader reTry = new AssetsPropertyReader(getApplication().getApplicationContext());
            reTry.getProperties("requests_to_retry.properties");
            VolleyRestHelper.getInstance().setServicesToIterate( reTry.getArrayFromKey("toRetry") );
            VolleyRestHelper.getInstance().setServicesToIterateAnyHow( reTry.getArrayFromKey("toRetryAnyhow") );

            //caricamento dalla lista delle chiamate da accodare
            AssetsPropertyReader toQueue = new AssetsPropertyReader(getApplication().getApplicationContext());
            toQueue.getProperties("requests_to_queue.properties");
            VolleyRestHelper.getInstance().setServicesToQueue( toQueue.getArrayFromKey("toQueue") );

            //caricamento delle chiamate che NON devono essere ripetute se vanno in errore
            AssetsPropertyReader oneShot = new AssetsPropertyReader(getApplication().getApplicationContext());
            oneShot.getProperties("requests_one_shot.properties");
            VolleyRestHelper.getInstance().setOneShotServices( oneShot.getArrayFromKey("oneShot") );

            //caricamento delle chiamate che NON devono essere cachate
            AssetsPropertyReader doNotCache = new AssetsPropertyReader(getApplicationContext());
            doNotCache.getProperties("requests_do_not_cache.properties");
            VolleyRestHelper.getInstance().setDoNotCacheServices( doNotCache.getArrayFromKey("doNotCache") );
        }
        catch (IOException e) {
            TalnoriaLogger.logError(TAG, e.getMessage());
        }

        ApplicationInfo appInfo = getApplicationInfo();
        // PRODUZIONE is the value kept when the PackageManager lookup below fails with
        // NameNotFoundException.
        mBuildTypeAsString = "PRODUZIONE";

        // The ApplicationInfo from getApplicationInfo() may carry no meta-data bundle. A missing
        // or empty bundle therefore triggers a second lookup with GET_META_DATA, which asks the
        // PackageManager to include it.
        if (appInfo.metaData != null && !appInfo.metaData.isEmpty()) {
            mBuildTypeAsString = appInfo.metaData.getString("application.build.type");
        }
        else {
            // metadati non disponibili: li rileggo dal PackageManager
            try {
                PackageManager pm = getPackageManager();
                appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                mBuildTypeAsString = appInfo.metaData.getString("application.build.type");
            } catch (PackageManager.NameNotFoundException e) {
                TalnoriaLogger.logError(TAG, e.getMessage());
            }
        }

        // Costruzione del path del server a cui si richiedono le risorse
        ServerPathHelper.BUILD_TYPE serverPath =  fromStringToBuildType( mBuildTypeAsString );

        if (ServerPathHelper.BUILD_TYPE.BT_RELEASE_CANDIDATE.equals(serverPath)) {
            HttpsTrustManager.allowAllSSL();
        }

        // All three paths come from the same build type. For example, SVILUPPO maps to
        // BT_INTERNAL_TEST, and each ServerPathHelper getter returns its path for that type.
        this.mServerPath = mServerPathHelper.getServerPath( serverPath );
        this.mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath( serverPath );
        this.mStatsServerPath = mServerPathHelper.getStatsServerpath( serverPath );

        //read, cast, and transform json settings
        readFlavorSettingFromJson();

        // A bad descriptor is reported to Crashlytics instead of crashing the app. answerMap then
        // stays null after a read failure, or holds the entries parsed before a JSON error.
        try {
            String answerDescriptor = readAnswerDescriptorFromJson();
            jsonToMap(answerDescriptor);
        }
        catch (JSONException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        SKMaps.getInstance().setUpdateToLatestSDKVersion (true);
        FirebaseAnalyticsManager.init(this);
    }

    /**
     * Swaps in a new, empty entity. Code still holding the old reference keeps the old object, so
     * it must fetch again through getDiagnosticDataEntity to see the reset.
     */
    public void resetDiagnosticDataEntity() {
        diagnosticDataEntity = null;
        diagnosticDataEntity = new DiagnosticDataEntity();
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        this.bluetoothOn = bluetoothOn;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /**
     * Recomputes the three paths from the build type chosen at startup, undoing
     * setServerPathForDemo.
     */
    public void setServerPath() {
        // Costruzione del path del server a cui si richiedono le risorse
        ServerPathHelper.BUILD_TYPE serverPath =  fromStringToBuildType( mBuildTypeAsString );

        this.mServerPath = mServerPathHelper.getServerPath( serverPath );
        this.mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath( serverPath );
        this.mStatsServerPath = mServerPathHelper.getStatsServerpath( serverPath );
    }

    /**
     * Points all three paths at the demo build type whatever was configured. mBuildTypeAsString is
     * left untouched, so setServerPath can restore the original paths.
     */
    public void setServerPathForDemo() {
        this.mServerPath = mServerPathHelper.getServerPath( ServerPathHelper.BUILD_TYPE.BT_DEMO );
        this.mDiagnosticServerPath = mServerPathHelper.getDiagnosticServerpath( ServerPathHelper.BUILD_TYPE.BT_DEMO );
        this.mStatsServerPath = mServerPathHelper.getStatsServerpath( ServerPathHelper.BUILD_TYPE.BT_DEMO );
    }

}
