/*
 * Hosts the share screen for one work. It reads the work id and a target from the intent extras
 * that start puts there; with no work id it stops after setting up the toolbar. When the target is
 * "go_to_work_select_page" it hides the toolbar and adds no fragment. Otherwise it shows the
 * toolbar and adds a ShareFragment for that work. The billing-ready callback does nothing here,
 * and the up arrow finishes the activity.
 */
package com.mitadex.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.base.BaseBillingActivity;
import com.mitadex.book.feature.share.ShareFragment;
import com.mitadex.book.halloween.R;

public class ShareActivity extends BaseBillingActivity {
    private static final String TAG = "ShareActivity";

    private String workId;
    private String sharePageTarget;
    private ShareFragment shareFragment;
    private Toolbar toolbar;

    @Override
    public void onBillingReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.share));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // With no intent or an empty work id, the screen keeps only the titled toolbar and shows
        // no fragment.
        if (getIntent() == null) {
            return;
        }
        workId = getIntent().getStringExtra("work_id");
        if (TextUtils.isEmpty(workId)) {
            return;
        }
        sharePageTarget = getIntent().getStringExtra("share_page_target");
        // isEmpty also covers null, so equals is never called on a null target.
        if (!TextUtils.isEmpty(sharePageTarget)&&sharePageTarget.equals("go_to_work_select_page")){
                hideToolbar();
        }
        else{
            showShareFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void hideToolbar(){
        toolbar.setVisibility(View.GONE);
    }

    public void showShareFragment(){
        toolbar.setVisibility(View.VISIBLE);
        // The fragment is added at most once, and not again when the activity is recreated with
        // it restored; the page visit is logged only after the commit call.
        if (shareFragment == null && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Keeping the fragment in the field stops a second call in this instance from
                // adding it again.
                shareFragment = ShareFragment.newInstance(workId);
                transaction.add(R.id.fragment_container, shareFragment).commit();
                Analytics.logPageVisit("share_page_visit");
            } catch (Exception e) {
                // If beginning or committing the transaction throws, the trace is printed and the
                // page visit is not logged, since logging comes after the commit call.
                e.printStackTrace();
            }
        }
    }

    /**
     * origin is stored as the share_page_target extra; passing "go_to_work_select_page" selects
     * the branch that hides the toolbar.
     */
    public static void start(Activity context, String workId, String origin){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("work_id", workId);
        intent.putExtra("share_page_target",origin);
        context.startActivity(intent);
    }

}
