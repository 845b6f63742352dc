/*
 * Reads and writes app flags, counters and price strings in the private SharedPreferences file
 * named "prefs", using key names from PrefKeys. Each setter opens a new editor and calls apply, so
 * the write to disk happens asynchronously. Each getter gives its own default when the key is
 * missing. getInstance creates one shared instance on first use, but the public constructor also
 * allows separate instances over the same file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs {
    private static AppPrefs instance;
    private Context context;
    private long lastUpdateTime = 0;
    private boolean flagPending = false;


    public AppPrefs(Context context) {
        this.context = context;
    }

    /**
     * The null test outside the lock skips synchronization once the instance exists. The test
     * inside the lock stops two threads that both saw null from each building an instance. Only
     * the first caller's context is used; contexts passed later are ignored.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    // Stores the application context rather than the caller's, so the long-lived
                    // instance holds no reference to a shorter-lived context such as an activity.
                    instance = new AppPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Called on every access; Android returns the same SharedPreferences object for the same name
     * within a process.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        // Each call gives a new editor, so one setter's put and apply form a single edit of their
        // own.
        return getPrefs().edit();
    }

    /*setters*/
    public void setOnboardingPassFree(boolean countRateAfterPlay) {
        getEditor().putBoolean(PrefKeys.keyOnboardingPassFree, countRateAfterPlay).apply();
    }

    public void setSubscribed(boolean countRateAfterPlay) {
        // Uses the same key that isSubscribed reads.
        getEditor().putBoolean(PrefKeys.keySubscribed, countRateAfterPlay).apply();
    }

    public void setQuarterNoTrialPrice(String countRateAfterPlay) {
        getEditor().putString(PrefKeys.keyQuarterNoTrialPricePurchase, countRateAfterPlay).apply();
    }

    public void setQuarterPrice(String countRateAfterPlay) {
        getEditor().putString(PrefKeys.keyQuarterPricePurchase, countRateAfterPlay).apply();
    }

    public void setCountRateAfterPlay(int countRateAfterPlay) {
        getEditor().putInt(PrefKeys.keyCountRateAfterPlay, countRateAfterPlay).apply();
    }

    public void setShareDown(boolean countRateAfterPlay) {
        getEditor().putBoolean(PrefKeys.keyShareDown, countRateAfterPlay).apply();
    }

    public void setPriceYearNoTrialPurchase(String countRateAfterPlay) {
        getEditor().putString(PrefKeys.keyPriceYearNoTrialPurchase, countRateAfterPlay).apply();
    }

    public void setPriceYearPurchase(String countRateAfterPlay) {
        getEditor().putString(PrefKeys.keyPriceYearPurchase, countRateAfterPlay).apply();
    }

    /*getters*/

    public int getCounterMainWindow() {
        // Returns 2 until setCounterMainWindow has stored a value.
        return getPrefs().getInt(PrefKeys.keyCounterMainWindow, 2);
    }

    public long getTimeFirstOpen() {
        // -1 means setTimeFirstOpen has never stored a time.
        return getPrefs().getLong(PrefKeys.keyTimeFirstOpen, -1);
    }

    public boolean isSubscribed() {
        return getPrefs().getBoolean(PrefKeys.keySubscribed, false);
    }

    public String getQuarterPrice() {
        // Returns this fixed string until setQuarterPrice stores one. The value is returned as
        // text and is not parsed as a number.
        return getPrefs().getString(PrefKeys.keyQuarterPricePurchase, "$40.0");
    }

    public int getCountRateAfterPlay() {
        // Returns 3 until setCountRateAfterPlay has stored a value.
        return getPrefs().getInt(PrefKeys.keyCountRateAfterPlay, 3);
    }


    public String getPriceYearNoTrialPurchase() {
        // Returns the same fallback string as getPriceYearPurchase until a value is saved.
        return getPrefs().getString(PrefKeys.keyPriceYearNoTrialPurchase, "$67.0");
    }

    public String getPriceYearPurchase() {
        return getPrefs().getString(PrefKeys.keyPriceYearPurchase, "$67.0");
    }

    /*getters Boolean*/


    public boolean isEffectsHelp() {
        // This flag and the next three default to true, so on a new install they read as true
        // until their setters store false.
        return getPrefs().getBoolean(PrefKeys.keyEffectsHelp, true);
    }

    public boolean isFirstCustomTemplate() {
        return getPrefs().getBoolean(PrefKeys.keyFirstCustomTemplate, true);
    }

    public boolean isFirstLaunch() {
        return getPrefs().getBoolean(PrefKeys.keyIsFirstLaunch, true);
    }

    public boolean isRateShowNeed() {
        return getPrefs().getBoolean(PrefKeys.keyRateShowNeed, true);
    }

    public boolean isOnboardingFinished() {
        // This flag and the ones after it default to false until their setters store true.
        return getPrefs().getBoolean(PrefKeys.keyOnboardingFinished, false);
    }

    public boolean isOnboardingPass() {
        return getPrefs().getBoolean(PrefKeys.keyOnboardingPass, false);
    }

    public boolean isOnboardingPassFree() {
        return getPrefs().getBoolean(PrefKeys.keyOnboardingPassFree, false);
    }

    public boolean isShareDown() {
        return getPrefs().getBoolean(PrefKeys.keyShareDown, false);
    }

    /*setters Integers*/

    public void setCounterMainWindow(int boo) {
        getEditor().putInt(PrefKeys.keyCounterMainWindow, boo).apply();
    }

    /*setters Boolean*/

    public void setEffectsHelp(boolean boo) {
        getEditor().putBoolean(PrefKeys.keyEffectsHelp, boo).apply();
    }

    public void setFirstCustomTemplate(boolean boo) {
        getEditor().putBoolean(PrefKeys.keyFirstCustomTemplate, boo).apply();
    }

    public void setFirstLaunch(boolean boo) {
        getEditor().putBoolean(PrefKeys.keyIsFirstLaunch, boo).apply();
    }

    public void setTimeFirstOpen(long boo) {
        getEditor().putLong(PrefKeys.keyTimeFirstOpen, boo).apply();
    }

    public void setRateShowNeed(boolean boo) {
        getEditor().putBoolean(PrefKeys.keyRateShowNeed, boo).apply();
    }

    public void setOnboardingFinished(boolean isFinished) {
        getEditor().putBoolean(PrefKeys.keyOnboardingFinished, isFinished).apply();
    }


    public void setOnboardingPass(boolean isFinished) {
        getEditor().putBoolean(PrefKeys.keyOnboardingPass, isFinished).apply();
    }

}
