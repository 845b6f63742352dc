/*
 * Runs when the splash image has finished fading in. It hides the title and footer, swaps in the
 * custom background image, and plays a 300 ms fade-out on the splash after a 4400 ms hold.
 * SplashFadeOutEndListener handles the end of that fade and reads this object's activity and onEnd
 * fields.
 */
package com.wellalor.Pereface.activities.startup;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

final class SplashFadeOutCallback implements YoYo.AnimatorCallback {
    final StartupActivity activity;
    final Runnable onEnd;

    SplashFadeOutCallback(StartupActivity activity, Runnable onEnd) {
        this.activity = activity;
        this.onEnd = onEnd;
    }

    @Override
    public final void call(Animator animator) {
        // From this call, the splash is gone after 4400 + 300 = 4700 ms.
        YoYo.AnimationComposer fadeOut = YoYo.with(Techniques.FadeOut)
                .duration(300)
                .delay(4400)
                .onEnd(new SplashFadeOutEndListener(this));
        activity.titleView.setVisibility(View.INVISIBLE);
        activity.footerLayout.setVisibility(View.INVISIBLE);
        activity.backgroundView.showBackgroundImage();
        fadeOut.playOn(activity.splashImage);
    }
}
