/*
 * Shows a title bar titled 缴纳保费 whose up arrow finishes the screen; it sets no content view of its
 * own.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.pay;

import android.os.Bundle;

import com.calvatix.socialsecurity.xiajin.app.view.activity.BaseActivity;

/**
 * The premium payment screen that the location screen opens in the feedback flow.
 */
public class PayPremiumsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar("缴纳保费", true, false);
        setOnBackClickListener(view -> finish());
    }
}
