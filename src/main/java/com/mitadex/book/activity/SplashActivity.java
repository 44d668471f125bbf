/*
 * Splash screen that waits for the logo's first layout pass, then posts a message 1200 ms later
 * that opens HomeActivity and finishes the splash. onCreate also initializes BillingManager, and
 * every resume logs a page visit. Pending messages are cleared on destroy, so a scheduled
 * navigation never fires after the splash is gone.
 */
package com.mitadex.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.billing.BillingManager;
import com.mitadex.book.halloween.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * The delay counts from the logo's first global layout, not from onCreate.
     */
    private long delayMillis = 1200;
    private float logoTranslationY;
    private View logoView, appNameView;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 navigates; finishing right after startActivity takes the splash off
            // the back stack.
            if (msg.what == 1) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                SplashActivity.this.finish();
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        scheduleNavigation();
        initBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logPageVisit("splash_page_visit");
    }

    public void scheduleNavigation() {
        logoView = findViewById(R.id.splash_ic);
        appNameView = findViewById(R.id.app_name);
        logoTranslationY = getResources().getDimension(R.dimen.splash_ic_tranlation_y);
        logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after its first call, so later layout passes never
                // queue a second navigation message.
                handler.sendEmptyMessageDelayed(1, delayMillis);
                logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initBilling() {
        BillingManager.getInstance().init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes all pending messages, so leaving within the delay means
        // HomeActivity never opens from this splash.
        handler.removeCallbacksAndMessages(null);
    }
}
