package com.mitadex.book.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.mitadex.book.billing.BillingManager;
import com.mitadex.book.halloween.R;

/**
 * Activity that BillingManager tells when billing is ready and when a purchase changes, for as
 * long as it exists.
 */
public abstract class BaseBillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().unregister(this);
    }

    /**
     * Called when BillingManager is ready, or at once in onCreate when it already is.
     */
    public void onBillingReady() {
    }

    /**
     * Called after a purchase that the store reports.
     */
    public void refreshPurchaseState() {
    }

    /**
     * Offers the unlock; accepting starts the purchase through BillingManager.
     */
    public void showPurchaseDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.purchase_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BillingManager.getInstance().purchase();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
