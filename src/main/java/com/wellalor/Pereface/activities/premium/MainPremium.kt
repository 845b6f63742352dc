/*
 * Shows a single yearly subscription offer whose price text and product depend on a free-trial
 * switch, and starts the purchase through PurchaseManager. onCreate inflates the layout and runs
 * initialize, which wires the views, registers priceReceiver for price broadcasts and creates the
 * billing object. updatePriceText runs once during setup, again on each switch toggle and on each
 * broadcast, and every time it reads the stored prices from AppPrefs. The purchase callback and a
 * tap on the close button both lead to template selection, and the close button is revealed three
 * seconds after the screen resumes.
 */
package com.wellalor.Pereface.activities.premium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.wellalor.Pereface.R
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import app.analytics.firebase.FirebaseTracker
import app.constants.ViewIds
import app.util.AppPrefs
import app.util.PathUtils
import app.util.PrefKeys

import java.util.Timer
import java.util.TimerTask

class MainPremium : AppCompatActivity(), PurchaseObserver {
    private val simpleName = MainPremium::class.java.simpleName
    private val extras = Bundle()
    private var billing: PurchaseManager? = null
    lateinit var subscribesBtn: LinearLayout
    lateinit var closeButton: ImageView
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Assigned at the start of initViews; updatePriceText reads it, so it must be set before the
     * first price update and before the receiver can fire.
     */
    private lateinit var mSharedSettingsManager: AppPrefs
    lateinit var termText: TextView
    /**
     * Refreshes the price text from AppPrefs on each PrefKeys.keyPriceReceived broadcast; the
     * intent's contents are not used.
     */
    private val priceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updatePriceText()
        }
    }

    /**
     * Marks onboarding as passed free, then opens template selection with from=Onboarding and rate
     * set to "no" when PathUtils.isSupported() is true, otherwise "yes".
     */
    private fun openTemplateSelection() {
        AppPrefs.getInstance(applicationContext).setOnboardingPassFree(true)
        val intent = Intent(this, TemplateSelectionActivity::class.java)
        intent.putExtra("from", "Onboarding")
        intent.putExtra("rate", if (PathUtils.isSupported()) "no" else "yes")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
    }

    private fun initViews() {
        mSharedSettingsManager = AppPrefs.getInstance(applicationContext)
        termText = findViewById(R.id.termsText)
        subscribesBtn = findViewById<LinearLayout>(R.id.buttonNext)
        closeButton = findViewById(R.id.close_Button)
        // Requires a ConstraintLayout parent; the top margin equals the status bar height so the
        // button clears the status bar.
        val closeButtonParams = closeButton.layoutParams

        (closeButtonParams as ConstraintLayout.LayoutParams).setMargins(
            0,
            PathUtils.getStatusBarHeight(this).toInt(),
            0,
            0
        )

        closeButton.setOnClickListener {
            FirebaseTracker.getInstance(applicationContext)
                .logEvent(PrefKeys.keyLightCloseClick)
            openTemplateSelection()
        }
        // If starting the browser intent throws, the exception is caught and a short toast is
        // shown.
        termText.setOnClickListener{
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/eula/"))
                startActivity(browserIntent)
            } catch (e: Exception) {
                Toast.makeText(applicationContext, getString(R.string.future_not_avalilable), Toast.LENGTH_SHORT).show()
            }
        }
        updatePriceText()
        findViewById<Switch>(ViewIds.switchFreeTrial).setOnCheckedChangeListener { _, _ ->
            updatePriceText()
        }
        // Switch off buys anyface_subscription_year_no_trial and switch on buys
        // anyface_subscription_year, matching the price that updatePriceText shows.
        subscribesBtn.setOnClickListener {
            if (!findViewById<Switch>(ViewIds.switchFreeTrial).isChecked)
                billing!!.startPurchase("anyface_subscription_year_no_trial")
            else
                billing!!.startPurchase("anyface_subscription_year")
        }

    }

    private fun initBilling() {
        billing = PurchaseManager(application, this)
    }

    private fun initialize() {
        initViews()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(priceReceiver, IntentFilter(PrefKeys.keyPriceReceived))
        initBilling()
    }

    /**
     * Switch on gives "<trial text> <year price>/<year unit>"; switch off gives only "<no-trial
     * price>/<year unit>". For example, a stored no-trial price of 29.99 shows as 29.99 followed
     * by the year unit.
     */
    private fun updatePriceText() {
        if (findViewById<Switch>(ViewIds.switchFreeTrial).isChecked)
            findViewById<TextView>(ViewIds.priceText).text =
                    getString(R.string.light_premium_days_trial_with) + " " +
                    mSharedSettingsManager.getPriceYearPurchase() + "/" +
                    getString(R.string.year_subscription)
        else
            findViewById<TextView>(ViewIds.priceText).text =
                mSharedSettingsManager.getPriceYearNoTrialPurchase() + "/" +
                        getString(R.string.year_subscription)

    }

    override fun onPurchased() {
        openTemplateSelection()
    }

    /**
     * Forwards the result to billing before the superclass, so the purchase flow handles it first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        billing!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_premium)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        initialize()
    }

    /**
     * Undoes the receiver registration from initialize and releases the purchaser.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver)
        billing!!.releasePurchaser()
        super.onDestroy()
    }

    /**
     * A fresh Timer is made on each resume while the button is hidden, because a cancelled Timer
     * cannot schedule again; onPause cancels it so a pending reveal is dropped.
     */
    lateinit var timer: Timer

    override fun onPause() {
        super.onPause()
        timer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Show the hidden close button after a short delay
        if (closeButton.visibility != View.VISIBLE){
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The TimerTask runs off the main thread, so the visibility change goes
                    // through runOnUiThread; once the button is visible, later resumes skip the
                    // timer.
                    runOnUiThread {
                        closeButton.visibility = View.VISIBLE
                    }
                }
            },3000)
        }
    }
}
