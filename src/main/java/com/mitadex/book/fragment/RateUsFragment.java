/*
 * Shows the rate prompt as a dialog with an animated star bar and three buttons, and logs each
 * choice to Analytics. onCreateDialog inflates the view, wires the buttons to onClick and starts
 * the star animation. onClick handles the choices: like opens the store page, dislike opens a
 * feedback email, and close only dismisses the dialog. Like and dislike clear the agree flag that
 * RateUsManager.shouldShow requires, while close only calls resetRateRemindInterval. On like, the
 * dialog stays up for half a second, until a posted task shows a toast and dismisses it.
 */
package com.mitadex.book.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.IntentHelper;
import com.mitadex.book.utils.PreferenceStore;

public class RateUsFragment extends DialogFragment implements View.OnClickListener {
    /**
     * RateUsManager passes this tag when it shows the fragment.
     */
    public final static String fragmentTag = RateUsFragment.class.getSimpleName();
    private SimpleRatingBar ratingBar;
    /**
     * Created in onCreateDialog and used to run SwipeUpToastTask after a delay.
     */
    private Handler handler = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.fragment_rate_us_dialog_layout, null);
        bindViews(dialogView);
        builder.setView(dialogView);
        // builder.show() already puts the dialog on screen. The same AlertDialog is returned so
        // that DialogFragment manages it, and a touch outside it does not cancel it.
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);

        return alertDialog;
    }

    private void bindViews(View parentView) {
        parentView.findViewById(R.id.like_it).setOnClickListener(this);
        parentView.findViewById(R.id.dislike).setOnClickListener(this);
        parentView.findViewById(R.id.close_dialog).setOnClickListener(this);
        ratingBar = (SimpleRatingBar)parentView.findViewById(R.id.ratingBar);
        // One-second linear run, repeated once because the repeat count is 1.
        ratingBar.getAnimationBuilder().setDuration(1000L).setRepeatCount(1).setInterpolator(new LinearInterpolator()).start();
        ((ImageView)parentView.findViewById(R.id.close_dialog)).setColorFilter(Color.parseColor("#808080"));
    }

    @Override
    public void onClick(View view) {
        // A click from any other view does nothing.
        switch (view.getId()) {
            case R.id.close_dialog:
                Analytics.logEvent("rate_category", "close");

                getDialog().dismiss();
                // The agree flag is left as it is, so this choice does not turn the prompt off the
                // way like and dislike do.
                PreferenceStore.resetRateRemindInterval(getContext());
                break;
            case R.id.like_it:
                Analytics.logEvent("rate_category", "like");

                // The dialog is not dismissed here. SwipeUpToastTask dismisses it 500 ms after the
                // store page has been launched.
                IntentHelper.openStorePage(getActivity(), getContext().getPackageName());
                handler.postDelayed(new SwipeUpToastTask(), 500);
                PreferenceStore.setAgreeShowRateDialog(getContext(), false);
                break;
            case R.id.dislike:
                Analytics.logEvent("rate_category", "dislike");

                IntentHelper.sendFeedbackEmail(getActivity());
                PreferenceStore.setAgreeShowRateDialog(getContext(), false);
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second tap on like queues a second task; once the dialog is gone it must not run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        Analytics.logEvent("rate_category", "show_dialog");
    }

    /**
     * An inner class, so it can reach the fragment's activity, resources and dialog when the
     * handler runs it.
     */
    class SwipeUpToastTask implements Runnable {
        @Override
        public void run() {
            Toast.makeText(getActivity(), getResources().getString(R.string.rate_us_swipe_up), Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }
    }
}
