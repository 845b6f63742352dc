/*
 * Shows one onboarding page, whose layout and button depend on the page number that newInstance
 * stores in the arguments. Page 0 uses the intro layout, and its button sends PAGE_CHANGED_ACTION
 * with the page number. Any other page uses the payment layout, and its button sends
 * PUSH_SUBSCRIBE_ACTION. Both go through LocalBroadcastManager to OnboardingActivity's receivers,
 * so the fragment holds no reference to the activity.
 */
package com.wellalor.Pereface.activities.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellalor.Pereface.R;

public class OnboardingPageFragment extends Fragment {

    public static final String TAG = OnboardingPageFragment.class.getSimpleName();



    Bundle extras = new Bundle();
    private int pageNumber;
    /**
     * The page number is kept in the arguments Bundle, which the framework restores when it
     * recreates the fragment, unlike plain fields.
     */
    static OnboardingPageFragment newInstance(int page) {

        OnboardingPageFragment pageFragment = new OnboardingPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);

        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPageReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so pageNumber is already set when the layout is
        // chosen.
        pageNumber = getArguments().getInt("arg_page_number");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
            // Only page 0 gets the intro layout; every other number, including 1, gets the payment
            // layout.
            if (pageNumber == 0){
                 // A null parent inflates the layout without the container's layout params.
                 view = inflater.inflate(
                        R.layout.fragment_light_onboarding, null);
                Button nextButton = view.findViewById(R.id.next_button);
                nextButton.setOnClickListener(view1 -> onNextClicked(view1));
            }
            else {
                view = inflater.inflate(
                        R.layout.fragment_light_payment, null);
                Button nextButton = view.findViewById(R.id.next_button);
                nextButton.setOnClickListener(view1 -> onPaymentNextClicked(view1));
            }

        return view;
    }

    private void onNextClicked(View v){
        sendPageChanged(pageNumber);
    }

    private void onPaymentNextClicked(View v){
        openPurchase();
    }

    private void openPurchase(){
        Intent intent = new Intent(OnboardingActivity.PUSH_SUBSCRIBE_ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * The activity reacts by moving to pageNumber + 1.
     */
    private void sendPageChanged(int pageNumber){
        Intent intent = new Intent(OnboardingActivity.PAGE_CHANGED_ACTION);

        intent.putExtra(OnboardingActivity.EXTRA_PAGE_NUMBER, pageNumber);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    private void onPageReady(){

    }
}
