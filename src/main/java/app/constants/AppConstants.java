/*
 * Holds shared string values as public static fields: a storage directory derived from Android's
 * external storage root, bare file names, screen names, and event and source names in two naming
 * styles, CamelCase and snake_case. None of the fields is final, so any code can reassign them at
 * run time and every later reader sees the new value.
 */
package app.constants;

import android.os.Environment;

public final class AppConstants {

    /**
     * Read once when the class is first initialized; the absolute path is kept here and is not
     * refreshed if storage changes later.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Built during class initialization from whatever storageDir holds at that moment, so
     * assigning storageDir later leaves appDir unchanged; a root of /storage/emulated/0 gives
     * /storage/emulated/0/AnimalPets.
     */
    public static String appDir = storageDir + "/AnimalPets";

    // file structure
    public static String soundFileName = "sound.aac";
    public static String recordFileName = "record.mp3";
    public static String videoFileName = "dallatix.mp4";
    public static String transformFileName = "transform.aac";
    public static String outputRawFileName = "output.raw";

    public static String startScreen = "StartActivity";
    public static String templateScreen = "TemplateActivity";

    public static String newPhotoToPremiumEvent = "NewPhotoToPremium";
    public static String premiumScreenEvents = "PremiumScreenEvents";
    public static String premiumMasksEvent = "PremiumMasks";
    public static String purchaseEvents = "PurchaseEvents";
    public static String newPhotoClickEvent = "NewPhotoClick";
    public static String mainActivityEvent = "MainActivityEvent";
    public static String premiumScreenEvent = "PremiumScreen";
    /**
     * The three from* values name a source rather than an event and share the fromX pattern.
     */
    public static String fromMasksSource  = "fromMasks";
    public static String premiumSubscribedEvent = "PremiumSubscribed";
    public static String lightPremiumSubscribeEvent = "LightPremiumSubscribe";
    public static String fromFeaturesSource = "fromFeatures";
    public static String fromMainSource = "fromMain";

    /**
     * Rating and review names use lowercase snake_case, unlike the CamelCase names above.
     */
    public static String ratePositiveEvent = "rate_positive";
    public static String rateNegativeEvent = "rate_negative";
    public static String rateDialogLaterEvent = "rate_dialog_later";
    public static String rateDialogNoEvent = "rate_dialog_no";
    public static String rateDialogYesEvent = "rate_dialog_yes";
    public static String yesReviewClickEvent = "yes_review_click";

    public static String firstTemplateScreen = "FirstTemplateActivity";
    public static String firstTitleScreen = "FirstTitleActivity";
    public static String firstImageCropScreen = "FirstImageCropActivity";
    public static String firstFeatureSelectionScreen = "FirstFeatureSelectionActivity";
    public static String firstPremiumScreen = "FirstPremiumActivity";
    public static String firstMainScreen = "FirstMainActivity";
    public static String firstRecordButtonEvent = "FirstRecordButton";
    public static String firstPlayButtonEvent = "FirstPlayButton";
    public static String firstShareButtonEvent = "FirstShareButton";
    public static String firstSubscribeClickEvent = "FirstSubscribeClick";
    public static String subscribeClickEvent = "SubscribeClick";
    public static String firstSubscribedEvent = "FirstSubscribed";
    public static String myLogsEvent = "MyLogs";

    public static String catalogSelectAnimalEvent = "catalog_select_animal";
    public static String catalogAddPhotoEvent = "catalog_add_photo";
    public static String catalogDeletePhotoEvent = "catalog_delete_photo";
    public static String animalBackToCatalogEvent = "animal_back_to_catalog";
    public static String animalTapRecordStartEvent = "animal_tap_record_start";
    public static String animalTapRecordStopEvent = "animal_tap_record_stop";
    public static String animalTapPlayEvent = "animal_tap_play";
    public static String animalTapShareEvent = "animal_tap_share";
    public static String animalChooseMaskEvent = "animal_choose_mask";
    public static String animalTurnHeadMovementEvent  = "animal_turn_head_movement";
    public static String animalTurnTeethEvent = "animal_turn_teeth";
    public static String animalChooseBackgroundEvent = "animal_choose_background";

    /**
     * Prefix only, with no suffix; the two names below are this prefix followed by pass and
     * pass_free, so changing it alone does not rename them.
     */
    public static String onboardingBoardingPrefix = "onboarding_boarding_";
    public static String onboardingBoardingPassEvent = "onboarding_boarding_pass";
    public static String onboardingBoardingPassFreeEvent = "onboarding_boarding_pass_free";
    public static String startTrialEvent = "start_trial";
    public static String lastPageEvent = "last_page";

}
