/*
 * Shows a paywall screen with two selectable subscription plans, prices read from AppPrefs, a
 * muted looping video and a list of review cards, and starts a purchase through PurchaseManager.
 * onCreate inflates the layout and runs initialize, which wires the views, registers priceReceiver
 * so the price labels refresh when a price broadcast arrives, creates the billing object and
 * paints the current plan. selectedPlan is shared by the plan rows, updatePlanSelection and the
 * subscribe button, and it decides which product id is bought. The purchase callback and a tap on
 * the close button both lead to openTemplateSelection, and the close button is revealed three
 * seconds after the screen resumes.
 */
package com.wellalor.Pereface.activities.premium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.wellalor.Pereface.R
import com.wellalor.Pereface.activities.templates.TemplateSelectionActivity
import com.wellalor.Pereface.activities.ui.ReviewItemView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.yqritc.scalablevideoview.ScalableVideoView

import app.analytics.firebase.FirebaseTracker
import app.constants.ViewIds
import app.util.AppPrefs
import app.util.PathUtils
import app.util.PrefKeys
import data.StringPair

import java.io.IOException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class LightPremium : AppCompatActivity(), PurchaseObserver {
    /**
     * Container for the review cards; setupReviews clears it before adding, so calling
     * setupReviews again does not duplicate cards.
     */
    lateinit var reviewsLayout: ViewGroup

    private val simpleName = LightPremium::class.java.simpleName
    private val bundle = Bundle()
    /**
     * Chosen plan: 0 for the weekPlan row, which buys the year product, and 1 for the yearPlan
     * row, which buys the quarter product; it starts at 0, so the first row is highlighted when
     * the screen opens.
     */
    private var selectedPlan = 0
    /**
     * Stays null until initBilling runs inside initialize; the !! uses in the subscribe click,
     * onActivityResult and onDestroy depend on onCreate having completed.
     */
    private var billing: PurchaseManager? = null
    lateinit var subscribesBtn: LinearLayout
    lateinit var closeButton: ImageView
    private lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Rewrites both price labels from AppPrefs whenever a local broadcast with the
     * PrefKeys.keyPriceReceived action arrives, so prices stored after the screen opened replace
     * the ones initViews showed; the intent's extras are not read.
     */
    private val priceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<TextView>(ViewIds.planYearPrice).text =
                getString(R.string.text_then) + " " +
                        AppPrefs.getInstance(applicationContext).getPriceYearPurchase() + "/" +
                        getString(R.string.year_subscription)
            findViewById<TextView>(ViewIds.planQuarterPrice).text =
                getString(R.string.text_then) + " " +
                        AppPrefs.getInstance(applicationContext).getQuarterPrice() + "/" +
                        getString(R.string.quarter_subscription)
        }

    }
    private fun noOp(view: View) {
        // nothing to do
    }

    /**
     * Gives each review card the empty noOp click handler, so tapping a review does nothing.
     */
    private fun createReviewView(reviewTextsItem: StringPair): ReviewItemView {
        val view = ReviewItemView(this, reviewTextsItem)
        view.setOnClickListener { view -> noOp(view) }
        return view
    }

    /**
     * Builds the four fixed review entries from string resources, each pairing a reviewer name
     * with a message, in display order 1 to 4.
     */
    private fun createReviews(): List<StringPair> {
        val listReview: ArrayList<StringPair> = arrayListOf()
        listReview.add(
            StringPair(
                getString(R.string.review_name_1),
                getString(R.string.review_message_1)
            )
        )
        listReview.add(
            StringPair(
                getString(R.string.review_name_2),
                getString(R.string.review_message_2)
            )
        )
        listReview.add(
            StringPair(
                getString(R.string.review_name_3),
                getString(R.string.review_message_3)
            )
        )
        listReview.add(
            StringPair(
                getString(R.string.review_name_4),
                getString(R.string.review_message_4)
            )
        )
        return listReview
    }

    /**
     * Marks onboarding as passed without paying, then opens template selection with
     * from=Onboarding and rate set to "no" when PathUtils.isSupported() is true and "yes"
     * otherwise; NEW_TASK and CLEAR_TOP are added, and this activity does not call finish here.
     */
    private fun openTemplateSelection() {
        AppPrefs.getInstance(applicationContext).setOnboardingPassFree(true)
        val intent = Intent(this, TemplateSelectionActivity::class.java)
        intent.putExtra("from", "Onboarding")
        intent.putExtra("rate", if (PathUtils.isSupported()) "no" else "yes")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left)
    }


    private fun initViews() {
        subscribesBtn = findViewById(R.id.buttonNext)
        closeButton = findViewById(R.id.close_Button)
        // The cast only works if the close button sits directly in a ConstraintLayout; its top
        // margin is set to the status bar height so the button is not drawn under the status bar.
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

        // setRawData can throw IOException, which is only logged, so the screen keeps working
        // without the video; the video is muted, looped and started from the prepareAsync callback
        // once the player is ready.
        try {
            findViewById<ScalableVideoView>(ViewIds.paymentVideo).setRawData(R.raw.payment)
            findViewById<ScalableVideoView>(ViewIds.paymentVideo).setVolume(0f, 0f)
            findViewById<ScalableVideoView>(ViewIds.paymentVideo).setLooping(true)
            findViewById<ScalableVideoView>(ViewIds.paymentVideo).prepareAsync { mediaPlayer -> findViewById<ScalableVideoView>(ViewIds.paymentVideo).start() }
        } catch (ioe: IOException) {
            Log.e("PaymentVideo", ioe.toString())
        }

        // The first price labels use whatever AppPrefs holds now, in the form "<text_then>
        // <price>/<unit>"; priceReceiver overwrites them when new prices are broadcast.
        findViewById<TextView>(ViewIds.planYearPrice).text =
            getString(R.string.text_then) + " " +
                    AppPrefs.getInstance(this).getPriceYearPurchase() + "/" +
                    getString(R.string.year_subscription)
        findViewById<TextView>(ViewIds.planQuarterPrice).text =
            getString(R.string.text_then) + " " +
                    AppPrefs.getInstance(this).getQuarterPrice() + "/" +
                    getString(R.string.quarter_subscription)
        // Opens the terms page in a browser; if starting the view intent throws, the exception is
        // caught and a short toast is shown instead.
        findViewById<TextView>(ViewIds.termsText).setOnClickListener {
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/eula/"))
                startActivity(browserIntent)
            } catch (e: Exception) {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.future_not_avalilable),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Tapping a plan row only changes selectedPlan and repaints both rows; the purchase itself
        // starts from the subscribe button.
        findViewById<LinearLayout>(ViewIds.weekPlan).setOnClickListener {
            selectedPlan = 0
            updatePlanSelection()
        }
        findViewById<LinearLayout>(ViewIds.yearPlan).setOnClickListener {
            selectedPlan = 1
            updatePlanSelection()
        }

        // Maps selectedPlan to a product id: 0 buys anyface_subscription_year, and any other value
        // buys anyface_subscription_quarter.
        subscribesBtn.setOnClickListener {
            if (selectedPlan == 0) {
                billing!!.startPurchase("anyface_subscription_year")
            } else
                billing!!.startPurchase("anyface_subscription_quarter")
        }

        setupReviews()
    }

    private fun initBilling() {
        billing = PurchaseManager(application, this)
    }

    private fun setupReviews() {
        reviewsLayout = findViewById(R.id.reviewsLayout)

        reviewsLayout.removeAllViews()

        createReviews().forEach {
            reviewsLayout.addView(createReviewView(it))
        }
    }

    /**
     * initViews runs before the receiver is registered, so the labels hold their initial prices
     * first; billing is created here, within onCreate, before any button tap can reach
     * startPurchase, and updatePlanSelection paints the default plan 0.
     */
    private fun initialize() {
        initViews()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(priceReceiver, IntentFilter(PrefKeys.keyPriceReceived))
        initBilling()
        updatePlanSelection()
    }

    /**
     * Paints one row active and the other inactive. For 0, the weekPlan row gets the active
     * background and filled point, planWeekTrial and planYearPrice get the accent colours, and the
     * yearPlan texts turn white. For 1 the styling swaps, so tapping the yearPlan row accents
     * planYearTrial and planQuarterPrice.
     */
    private fun updatePlanSelection() {
        if (selectedPlan == 0) {
            findViewById<LinearLayout>(ViewIds.weekPlan)
                .setBackgroundResource(R.drawable.bgr_light_plan_active)
            findViewById<ImageView>(ViewIds.pointWeek)
                .setImageDrawable(getDrawable(R.drawable.point_color))
            findViewById<TextView>(ViewIds.planWeekTrial).setTextColor(Color.parseColor("#513ABC"))
            findViewById<TextView>(ViewIds.planYearPrice).setTextColor(Color.parseColor("#523BBC"))
            findViewById<LinearLayout>(ViewIds.yearPlan)
                .setBackgroundResource(R.drawable.bgr_light_plan_inactive)
            findViewById<ImageView>(ViewIds.pointTear)
                .setImageDrawable(getDrawable(R.drawable.point_stroke))
            findViewById<TextView>(ViewIds.planYearTrial).setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.planQuarterPrice).setTextColor(Color.WHITE)
        } else {
            findViewById<LinearLayout>(ViewIds.weekPlan)
                .setBackgroundResource(R.drawable.bgr_light_plan_inactive)
            findViewById<ImageView>(ViewIds.pointWeek)
                .setImageDrawable(getDrawable(R.drawable.point_stroke))
            findViewById<TextView>(ViewIds.planWeekTrial).setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.planYearPrice).setTextColor(Color.WHITE)
            findViewById<LinearLayout>(ViewIds.yearPlan)
                .setBackgroundResource(R.drawable.bgr_light_plan_active)
            findViewById<ImageView>(ViewIds.pointTear)
                .setImageDrawable(getDrawable(R.drawable.point_color))
            findViewById<TextView>(ViewIds.planYearTrial).setTextColor(Color.parseColor("#513ABC"))
            findViewById<TextView>(ViewIds.planQuarterPrice)
                .setTextColor(Color.parseColor("#523BBC"))
        }
    }

    /**
     * Invoked through the PurchaseObserver callback; it moves on to template selection just as the
     * close button does.
     */
    override fun onPurchased() {
        openTemplateSelection()
    }

    /**
     * Billing receives the result before the superclass does, so the purchase flow can process the
     * returned data.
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
        setContentView(R.layout.activity_light_payment)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        initialize()
    }

    /**
     * Undoes the receiver registration made in initialize and releases the purchaser before the
     * activity goes away.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver)
        billing!!.releasePurchaser()
        super.onDestroy()
    }

    /**
     * Created in onResume only while the close button is not yet visible; onPause cancels it so a
     * pending reveal does not fire while the screen is paused.
     */
    lateinit var timer: Timer

    override fun onPause() {
        super.onPause()
        timer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Show the hidden close button after a short delay
        if (closeButton.visibility != View.VISIBLE) {
            // A new Timer is made on each such resume because a cancelled Timer cannot schedule
            // again; the task runs on the timer's background thread, hence runOnUiThread for the
            // view change 3000 ms later.
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        closeButton.visibility = View.VISIBLE
                    }
                }
            }, 3000)
        }
    }
}
