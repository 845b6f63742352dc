/*
 * Sets up process-wide services when the app starts. onCreate first installs an AppsFlyer
 * conversion listener, which must happen before buildAnalyst runs because buildAnalyst reads that
 * listener through getConversionListener. It then builds a combined analytics pipeline only when
 * AppMetrica reports ready, gives WebView a per-process data directory, starts OneSignal with
 * consent required, and creates the pets storage directory. afStatus and analyst are shared fields
 * that are filled later or conditionally, so readers must expect them to be null.
 */
package com.wellalor.Pereface.activities;

import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerConversionListener;
import com.wellalor.Pereface.R;
import com.onesignal.OneSignal;

import app.analytics.AnalystBuilder;
import app.analytics.Analyst;
import app.analytics.appsflyer.AppsFlyerAnalyst;
import app.analytics.facebook.FacebookAnalyst;
import app.analytics.purchase.PurchaseGuardAnalyst;
import app.analytics.purchase.SingletonAnalyst;
import app.analytics.purchase.appsflyer.AppsFlyerPurchaseAnalyst;
import analytics.facebook.FacebookPurchaseAnalyst;
import app.analytics.yandex.YandexMetricaAnalyst;
import app.lib.core.analytics.yandex.YandexMetricaUtils;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.PathUtils;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public final class AnyfaceApplication extends Application {
    private final String logTag = "TalkingPetsApplication";
    private final String oneSignalAppId = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Stays null when YandexMetricaUtils.isReady returns false in onCreate, so callers of
     * getAnalyst must handle null.
     */
    public SingletonAnalyst analyst;
    public AppsFlyerConversionListener conversionListener;

    /**
     * Written only by onConversionDataSuccess, which AppsFlyer calls asynchronously, so it is null
     * until conversion data arrives.
     */
    public String afStatus;

    /**
     * Chains the Facebook purchase analyst, the AppsFlyer purchase analyst and the given
     * AppMetrica analyst into one Analyst through the builder. It then wraps the result in a
     * PurchaseGuardAnalyst, which is returned with setEnabled(false).
     */
    private SingletonAnalyst buildAnalyst(YandexMetricaAnalyst metricaAnalyst) {
        AnalystBuilder analystBuilder = new AnalystBuilder();

        FacebookAnalyst facebookAnalyst = new FacebookAnalyst(this, getString(R.string.facebook_app_id));

        analystBuilder.add(new FacebookPurchaseAnalyst(facebookAnalyst));


        // Reads the field that onCreate sets just before calling this method; if that order
        // changed, AppsFlyerAnalyst would receive null.
        AppsFlyerConversionListener conversionListener = getConversionListener();

        AppsFlyerAnalyst appsFlyerAnalyst = new AppsFlyerAnalyst(this, getString(R.string.appsflyer_id), conversionListener);


        Analyst baseAnalyst = analystBuilder.add(new AppsFlyerPurchaseAnalyst(appsFlyerAnalyst)).add(metricaAnalyst).build();


        PurchaseGuardAnalyst purchaseGuardAnalyst = new PurchaseGuardAnalyst(this, baseAnalyst);

        purchaseGuardAnalyst.setEnabled(false);
        return purchaseGuardAnalyst;
    }

    public final SingletonAnalyst getAnalyst() {
        return this.analyst;
    }

    public final AppsFlyerConversionListener getConversionListener() {
        return this.conversionListener;
    }

    public final String getLogTag() {
        return this.logTag;
    }

    public final void setAnalyst(SingletonAnalyst analyst) {
        this.analyst = analyst;
    }

    public final void setConversionListener(AppsFlyerConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    public final void setAfStatus(String afStatus) {
        this.afStatus = afStatus;
    }


    public void onCreate() {
        super.onCreate();

        setConversionListener(new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, ?> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d(getLogTag(), "Conversion attribute: " + attrName
                            + " = " + conversionData.get(attrName));
                // requireNonNull throws a NullPointerException when the conversion data has no
                // "af_status" key; otherwise String.valueOf turns the value into text.
                setAfStatus(String.valueOf(Objects.requireNonNull(conversionData
                        .get("af_status"))));
            }
        });


        YandexMetricaAnalyst metricaAnalyst = new YandexMetricaAnalyst(this, getString(R.string.app_metrica_id));

        // When this check fails, buildAnalyst never runs and metricaAnalyst is dropped.
        if (YandexMetricaUtils.isReady(this, null, 1, null)) {
            setAnalyst(buildAnalyst(metricaAnalyst));
        }

        AppLogger.init(this.getApplicationContext());

        // Application.getProcessName exists only from API 28. WebView cannot share one data
        // directory between processes of an app, so any process whose name differs from the
        // package gets a suffix, while the main process keeps the default directory.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            String packageName = this.getPackageName();
            if (!Objects.equals(packageName, processName)) {
                {
                    if (processName != null) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                }
            }
        }

        // Called before initWithContext so that the SDK starts in consent-required mode.
        OneSignal.setRequiresUserPrivacyConsent(true);

        OneSignal.initWithContext(this);

        OneSignal.setAppId(oneSignalAppId);
        // Called only so that the preferences singleton is created at startup; the returned
        // instance is not used.
        AppPrefs.getInstance(getApplicationContext()); // init user prefs


        String petsPath = PathUtils.getAnimalPetsDir(getApplicationContext());

        File petsDir = new File(petsPath);
        // mkdirs also creates missing parent directories, and it is skipped when the directory
        // already exists.
        if (!petsDir.isDirectory()) {
            petsDir.mkdirs(); // create storage for pets
        }
    }


}
