/*
 * Shows a finished artwork as a preview and offers Facebook, Instagram, generic sharing and saving
 * to the album. onCreateView creates a SharePresenter and starts the load. The presenter answers
 * through the ShareCallback methods and, once it has written the share image file, through the
 * OnDoneListener that each share button sets. A single WaitingFragment is shown while the
 * presenter works and is closed by that listener or, after an album save, by updateWaitingDialog.
 * Presenter lifecycle calls follow the fragment's, and destroy runs with onDestroyView.
 */
package com.mitadex.book.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.base.BaseFragment;
import com.mitadex.book.billing.BillingManager;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.ScreenUtils;
import com.mitadex.book.utils.ShareHelper;

public class ShareFragment extends BaseFragment implements  View.OnClickListener, ShareContract.ShareCallback {
    private static final String TAG = ShareFragment.class.getSimpleName();
    private ImageView shareView;
    private Bitmap shareBitmap;
    private SharePresenter sharePresenter;
    /**
     * Id of the artwork, read from the arguments in onCreate; it stays null if the fragment was
     * made without arguments.
     */
    private String workId;
    private FrameLayout bannerContainer;
    /**
     * Created on first use and reused by every later request, so all buttons share one dialog and
     * its arguments are rewritten each time.
     */
    private  WaitingFragment waitingDialog;

    public static ShareFragment newInstance(String workId) {

        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read in onCreate with getString, which works because the
        // value is a String.
        bundle.putSerializable("work_id", workId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            workId = getArguments().getString("work_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        shareView = view.findViewById(R.id.share_view);
        view.findViewById(R.id.fb_share).setOnClickListener(this);
        view.findViewById(R.id.instagram_share).setOnClickListener(this);
        view.findViewById(R.id.save_img).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);

        if (BillingManager.getInstance().hasAdRemoved() && bannerContainer != null)
        {
            bannerContainer.setVisibility(View.GONE);
        }

        // The presenter is made here and not in onCreate, so every new view gets a fresh presenter
        // and a fresh load. onResume, onPause and onDestroyView call it without a null check, so
        // they rely on this having run first.
        sharePresenter = new SharePresenter(getContext(),this);
        sharePresenter.loadBitmap(workId);
    }


    @Override
    public void onResume() {
        super.onResume();
        sharePresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        sharePresenter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sharePresenter.destroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the preview and its size unchanged.
        if (bitmap != null)
        {
            int screenHeight = ScreenUtils.getScreenHeight(getActivity());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            ViewGroup.LayoutParams viewLParams = shareView.getLayoutParams();
            // The preview takes 55% of the screen height and a width that keeps the bitmap's
            // aspect ratio. On a 1920 px screen a 1000x1500 bitmap gets height 1056 and width
            // 1056*1000/1500 = 704. The multiply comes before the divide, so integer division
            // loses less than a pixel.
            viewLParams.height = (int)(0.55 * screenHeight);
            viewLParams.width = viewLParams.height * width / height;

            Log.d(TAG, "glide onShareBitmapLoaded: origin size width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
            Log.d(TAG, "glide onShareBitmapLoaded: bitmap size width:" + viewLParams.width + " height:" + viewLParams.height);

            // Integer.MIN_VALUE is Glide's original-size value, so Glide does not downsample the
            // bitmap, and neither the memory cache nor the disk cache keeps a copy.
            RequestOptions options = new RequestOptions()
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_img_loading)
                    .fitCenter();

            Glide.with(getContext())
                    .load(bitmap)
                    .apply(options)
                    .into(shareView);

            shareBitmap = bitmap;
        }
    }

    @Override
    public void onError() {
        try
        {
            // A failed load closes the whole host activity, not only this fragment. Any exception
            // here, such as the one from a null activity after detaching, is ignored.
            getActivity().finish();
        }
        catch (Exception e){}
    }

    @Override
    public void onSaveResult(boolean result) {
        // A failed save ends the dialog with the failed text in place of "saving done".
        updateWaitingDialog(result ? 2 : 3);
    }

    // type 1: preparing the share image, type 2: saved to the album, type 3: not saved
    public void showWaitingDialog(int type)
    {
        if (waitingDialog == null)
        {
            waitingDialog = new WaitingFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("waiting_type",type);
        // These arguments reach WaitingFragment.onCreate. There, type 1 gives the preparing text
        // and type 2 the saving text.
        waitingDialog.setArguments(bundle);

        // Showing waits the ripple_duration_fast resource, so the dialog appears after the
        // button's ripple. A second quick tap finds the dialog already shown.
        shareView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!waitingDialog.isAdded())
                    waitingDialog.show(getActivity().getSupportFragmentManager(),WaitingFragment.TAG);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    public void updateWaitingDialog(int type)
    {
        if (waitingDialog == null)
        {
            return;
        }

        // Only types 2 and 3 are handled. Other types, or a dialog that was never created, leave
        // everything unchanged.
        if (type == 2 || type == 3)
        {
            final int text = type == 2 ? R.string.saving_done : R.string.saving_failed;
            // The dialog is created only once it shows, which can be after a quick save.
            if (waitingDialog.getProgressDialog() != null)
            {
                waitingDialog.getProgressDialog().setContent(text);
            }

            // The text is set at once when the dialog exists and the dialog closes 500 ms later,
            // so the message stays visible for half a second.
            shareView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setMessage writes the same text again, so it also reaches a dialog that did
                    // not exist yet when the text was first set.
                    waitingDialog.setMessage(getString(text));
                    waitingDialog.dismiss();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Facebook and Instagram need their app installed. Without it a toast is shown and no
            // dialog or listener is set.
            case R.id.fb_share:
                Analytics.logEvent("share_category", "fb_btn_click");
                if (!ScreenUtils.isAppInstalled(getContext(), "com.facebook.katana"))
                {
                    Toast.makeText(getContext(),getString(R.string.app_not_installed),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener runs at once if the presenter has already written the share image,
                // and otherwise after that save finishes. Setting it replaces any listener that an
                // earlier tap left.
                showWaitingDialog(1);
                sharePresenter.setDoneListener(new SharePresenter.OnDoneListener() {
                    @Override
                    public void onDone() {

                        Log.d(TAG, "onShareImgSaved: ");
                        // This holds whenever the listener runs, because showWaitingDialog created
                        // the dialog before the listener was set.
                        if (waitingDialog != null)
                        {
                            Log.d(TAG, "onShareImgSaved: try to dismiss dialog");
                            // After 500 ms the dialog closes, and the file at
                            // getShareImagePath(context, true) is shared; the presenter writes the
                            // image to that same path.
                            shareView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                    ShareHelper.shareToFacebook(getContext(), ShareHelper.getShareImagePath(getContext(),true));
                                }
                            },500);
                        }
                    }
                });
                break;
            case R.id.instagram_share:
                Analytics.logEvent("share_category", "instagram_btn_click");
                if (!ScreenUtils.isAppInstalled(getContext(), "com.instagram.android"))
                {
                    Toast.makeText(getContext(),getString(R.string.app_not_installed),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same flow as Facebook, ending in ShareHelper.shareToInstagram.
                showWaitingDialog(1);
                sharePresenter.setDoneListener(new SharePresenter.OnDoneListener() {
                    @Override
                    public void onDone() {

                        Log.d(TAG, "onShareImgSaved: ");
                        if (waitingDialog != null)
                        {
                            Log.d(TAG, "onShareImgSaved: try to dismiss dialog");

                            shareView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                    ShareHelper.shareToInstagram(getContext(), ShareHelper.getShareImagePath(getContext(),true));
                                }
                            }, 500);

                        }
                    }
                });
                break;

            // Saving copies the loaded bitmap into the album. The result comes back through
            // onSaveResult, which changes the dialog text and then closes it.
            case R.id.save_img:
                Analytics.logEvent("share_category", "save_btn_click");
                showWaitingDialog(2);
                sharePresenter.saveToAlbum();
                break;
            // Generic sharing skips the installed-app check and otherwise follows the Facebook
            // flow.
            case R.id.share:
                Analytics.logEvent("share_category", "common_share_btn_click");
                showWaitingDialog(1);
                sharePresenter.setDoneListener(new SharePresenter.OnDoneListener() {
                    @Override
                    public void onDone() {
                        if (waitingDialog != null)
                        {
                            shareView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                    ShareHelper.shareGeneric(getContext(), ShareHelper.getShareImagePath(getContext(),true));
                                }
                            }, 500);
                        }
                    }
                });
                break;

        }

    }
}
