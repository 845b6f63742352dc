/*
 * Holds the key names under which AppPrefs stores its values. Renaming a value moves where data is
 * read from, so values already saved under the old name are no longer found. The fields are static
 * and not final, so reassigning one changes the key for every later read and write.
 */
package app.util;

public final class PrefKeys {
    public static String keyIsFirstLaunch = "isFirstLaunch";
    public static String keyOnboardingFinished = "onboardingFinished";
    public static String keyEffectsHelp = "EffectsHelp";
    public static String keyRateShowNeed = "RateShowNeed";
    public static String keyFirstCustomTemplate = "FirstCustomTemplate";
    public static String keyShareDown = "ShareDown";
    public static String keyOnboardingPass = "OnboardingPass";
    public static String keyOnboardingPassFree = "OnboardingPassFree";
    public static String keyPriceYearPurchase = "PriceYearPurchase";
    public static String keyPriceYearNoTrialPurchase = "PriceYearNoTrialPurchase";
    public static String keyQuarterPricePurchase = "QuarterPricePurchase";
    public static String keyQuarterNoTrialPricePurchase = "QuarterNoTrialPricePurchase";
    /**
     * This key is written with putLong. Reading it with a getter of another type throws
     * ClassCastException.
     */
    public static String keyTimeFirstOpen = "TimeFirstOpen";
    public static String keyCountRateAfterPlay = "CountRateAfterPlay";
    public static String keyCounterMainWindow = "CounterMainWindow";
    /**
     * Shared by setSubscribed and isSubscribed.
     */
    public static String keySubscribed = "Subscribed";
    public static String keyPageChanged = "page_changed";
    public static String keyPriceReceived = "price_received";
    public static String keyNumberPage = "number_page";
    public static String keyProductPurchased = "product_purchased";
    public static String keyLightCloseClick = "LightCloseClick";

}
