/*
 * Shows a one-off guide dialog with an animated GIF and a title for one of two guide types, fast
 * fill or draw, chosen through the "user_guide_type" argument. shouldShowGuide is the gate callers
 * consult first: it returns false once that type's shown flag is stored and otherwise logs a show
 * event. The flag is written only when the user dismisses the dialog with the don't-show checkbox
 * ticked.
 */
package com.mitadex.book.feature.color;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.PreferenceStore;

public class UserGuideFragment extends DialogFragment {
    public static final String TAG = "UserGuideFragment";
    /**
     * Set from the arguments in onCreate; it stays null without arguments, and then no image, no
     * title and no flag are produced.
     */
    private String guideType;
    private ImageView gifView;
    private TextView titleView;
    private CheckBox notShowCheckBox;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key falls back to the fast fill guide.
            guideType = getArguments().getString("user_guide_type",
                    "guide_type_fast_fill");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = View.inflate(getActivity(), R.layout.fragment_guide, null);
        setupViews(root);
        builder.setView(root);
        AlertDialog dialog = builder.show();
        // Touching outside closes this dialog, and that dismissal still passes through onDismiss
        // below.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // notShowCheckBox is assigned in setupViews during onCreateDialog, which runs before any
        // dismiss.
        if (notShowCheckBox.isChecked()) {
            if ("guide_type_fast_fill".equals(guideType)) {
                PreferenceStore.setGuideFastFillHasShown(getContext().getApplicationContext());
                Analytics.logEvent("guide_category", "fast_fill_not_show");
            } else if ("guide_type_draw".equals(guideType)) {
                PreferenceStore.setGuideDrawHasShown(getContext().getApplicationContext());
                Analytics.logEvent("guide_category", "draw_guide_not_show");
            }
        }
    }

    private void setupViews(final View root) {
        String guideUrl = getGuideImageUrl();
        gifView = root.findViewById(R.id.gifIV);
        // Both Glide caches are turned off, so the GIF is read from the asset each time the dialog
        // opens.
        Glide.with(this).load(guideUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(gifView);


        titleView = root.findViewById(R.id.guideTitle);
        titleView.setText(getGuideTitle());
        notShowCheckBox = root.findViewById(R.id.not_show_cb);

        root.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal waits for the ripple duration so the button press shows first.
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_fast));

            }
        });
    }

    private String getGuideImageUrl() {
        if ("guide_type_fast_fill".equals(guideType)) {
            return "file:///android_asset/guide/fast_fill_guide.gif";
        } else if ("guide_type_draw".equals(guideType)) {
            return "file:///android_asset/guide/draw_guide.gif";
        }

        // An unknown or null type gives a null URL to Glide.
        return null;
    }

    private String getGuideTitle(){
        if ("guide_type_fast_fill".equals(guideType)) {
            return getContext().getString(R.string.guide_fast_fill);
        } else if ("guide_type_draw".equals(guideType)) {
            return getContext().getString(R.string.guide_draw);
        } else return null;
    }


    /**
     * Calling this logs a show event whenever it returns true, so call it only right before
     * showing the guide; any other type string returns true without logging.
     */
    public static boolean shouldShowGuide(Context context, String guideType) {
        if ("guide_type_draw".equals(guideType)) {
            if (PreferenceStore.getGuideDrawHasShown(context)) return false;
        }
        if ("guide_type_fast_fill".equals(guideType)) {
            if (PreferenceStore.getGuideFastFillHasShown(context)) return false;
        }
        if ("guide_type_draw".equals(guideType)) {
            Analytics.logEvent("guide_category", "show_draw_fill_guide");
        } else if ("guide_type_fast_fill".equals(guideType)) {
            Analytics.logEvent("guide_category", "show_fast_fill_guide");
        }
        return true;
    }
}
