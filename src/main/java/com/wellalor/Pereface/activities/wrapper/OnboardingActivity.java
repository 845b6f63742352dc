/*
 * Runs a two-page onboarding pager that the user cannot swipe. Pages move only when a page
 * fragment sends PAGE_CHANGED_ACTION through LocalBroadcastManager; the receiver moves the pager
 * to the next page and, when the sender was page 0, shows the close button two seconds later. The
 * payment page's button sends PUSH_SUBSCRIBE_ACTION, which starts a purchase through the
 * PurchaseManager. A finished purchase, the close button or an existing subscription each lead to
 * openTemplateSelection, which opens the template screen and finishes this activity. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.wellalor.Pereface.activities.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.premium.PurchaseManager;
import com.wellalor.Pereface.activities.premium.PurchaseObserver;
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity;
import app.util.AppPrefs;
import app.util.PathUtils;
import app.analytics.firebase.FirebaseTracker;

import java.util.Timer;
import java.util.TimerTask;

public class OnboardingActivity extends FragmentActivity implements PurchaseObserver {


    /**
     * Created in onCreate before either receiver is registered, because onActivityResult,
     * onDestroy and subscribeReceiver call it with no null check.
     */
    PurchaseManager subscriptionManager;

    private void initSubscriptionManager() {

        // This activity is passed as the PurchaseObserver, so a completed purchase comes back to
        // onPurchased here.
        subscriptionManager = new PurchaseManager(this.getApplication(), OnboardingActivity.this);
    }

    /**
     * Static, so it keeps its value beyond this instance. It starts at 0, is set to the sender's
     * page plus one in pageChangedReceiver, and is read in onResume.
     */
    public static int currentPage = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the purchase manager can handle the result of the purchase flow it
        // launched, before the default handling runs.
        subscriptionManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    PagerAdapter pagerAdapter;
    OnboardingViewPager pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        initSubscriptionManager();
        // The rest of onCreate still runs after this call, because finish() does not return early
        // from this method.
        if (AppPrefs.getInstance(this).isSubscribed()) {
            openTemplateSelection();
        }

        FirebaseTracker.getInstance(this).logStartActivity(OnboardingActivity.class.getSimpleName());

        // -1 means the first open has not been recorded yet, so only the first launch stores the
        // current time.
        if (AppPrefs.getInstance(OnboardingActivity.this).getTimeFirstOpen() == -1) {
            AppPrefs.getInstance(OnboardingActivity.this).setTimeFirstOpen(System.currentTimeMillis());
        }

        // Unregistered in onDestroy. The page fragments send these broadcasts from their buttons.
        LocalBroadcastManager.getInstance(OnboardingActivity.this).registerReceiver(pageChangedReceiver, new IntentFilter(PAGE_CHANGED_ACTION));
        LocalBroadcastManager.getInstance(OnboardingActivity.this).registerReceiver(subscribeReceiver, new IntentFilter(PUSH_SUBSCRIBE_ACTION));

        closeButton = findViewById(R.id.close_Button);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        pager = (OnboardingViewPager) findViewById(R.id.pager);
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With swiping off, the only way to change pages is setCurrentItem in pageChangedReceiver.
        pager.setPagingEnabled(false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * These action and extra keys are shared with OnboardingPageFragment, which puts its own page
     * number under EXTRA_PAGE_NUMBER.
     */
    public static String PAGE_CHANGED_ACTION = "page_changed";
    public static String PUSH_SUBSCRIBE_ACTION = "push_subscribe";
    public static String EXTRA_PAGE_NUMBER = "number_page";
    private BroadcastReceiver pageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page that sent the broadcast, 0 by default.
            int senderPage = intent.getIntExtra(EXTRA_PAGE_NUMBER, 0);
            // A broadcast from page 1, the last of the two pages, is ignored because there is no
            // page after it.
            if (senderPage != 1) {
                if (senderPage == 0) {
                    // A second quick tap replaces the pending task, so only one timer runs.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // After 2000 ms the timer thread hands the work to runOnUiThread, because
                    // views may only be changed on the main thread.
                    timer.schedule(new TimerTask() {
                        private void showCloseButton(){
                            closeButton.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void run() {
                            runOnUiThread(() -> showCloseButton());


                        }
                    }, 2000);
                }
                // For example, a sender of 0 sets currentPage to 1 and animates the pager to the
                // payment page.
                OnboardingActivity.currentPage = senderPage + 1;
                pager.setCurrentItem(senderPage+1, true);
            }
        }
    };

    private BroadcastReceiver subscribeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the product id given to the purchase manager. Its result arrives through
            // onActivityResult and, on success, through onPurchased.
            subscriptionManager.startPurchase("anyface_subscription_year");
        }
    };

    @Override
    protected void onDestroy() {
        subscriptionManager.releasePurchaser();
        LocalBroadcastManager.getInstance(OnboardingActivity.this).unregisterReceiver(pageChangedReceiver);
        LocalBroadcastManager.getInstance(OnboardingActivity.this).unregisterReceiver(subscribeReceiver);
        super.onDestroy();
    }

    /**
     * Shared by pageChangedReceiver and onResume. onPause cancels it, so a pending reveal of the
     * close button does not fire while the activity is paused.
     */
    Timer timer;
    ImageView closeButton;

    private void onCloseClicked(View v){
        openTemplateSelection();

    }

    /**
     * "rate" is "no" when PathUtils.isSupported() is true and "yes" otherwise. finish() removes
     * onboarding, so going back from templates does not return here.
     */
    public void openTemplateSelection(){
        Intent intent = new Intent(this, TemplateSelectionActivity.class);
        intent.putExtra("from", "Onboarding");
        if(PathUtils.isSupported())
            intent.putExtra("rate", "no");
        else
            intent.putExtra("rate", "yes");
        startActivity(intent);
        finish();
    }


    @Override
    public void onPurchased() {
        openTemplateSelection();
    }



    @Override
    public void onBackPressed() {
        // Back navigation is disabled during onboarding.
    }



    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the full two-second wait only on the payment page while the button is still
        // hidden. For example, pausing one second after reaching page 1 cancels the timer, and
        // resuming starts a fresh 2000 ms delay.
        if (!(closeButton.getVisibility() == View.VISIBLE) && currentPage == 1) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                private void showCloseButton() {
                    closeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void run() {
                    runOnUiThread(() -> showCloseButton());


                }
            }, 2000);
        }

    }

    /**
     * getCount fixes the pager at two pages, 0 and 1, which match the two layouts
     * OnboardingPageFragment chooses between.
     */
    public class OnboardingPagerAdapter extends FragmentPagerAdapter {
        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
           return OnboardingPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
