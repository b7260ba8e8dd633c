/*
 * Gives subclasses a titled action bar whose up arrow runs a listener they register. initToolbar
 * sets the title and arrow, setOnBackClickListener stores the listener, and onOptionsItemSelected
 * hands the home item to it. Any other item, or the home item with no listener yet, goes to the
 * default handling.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the app's screens: the title bar is the action bar, and its back control runs the
 * listener set with setOnBackClickListener.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until a subclass registers one.
     */
    private View.OnClickListener onBackClickListener;

    /**
     * Sets the title and shows the back control when showBack is set. Every screen passes false
     * for showMenu, and the title bar has no menu.
     */
    protected void initToolbar(String title, boolean showBack, boolean showMenu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showBack);
    }

    protected void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && onBackClickListener != null) {
            // onClick needs a view, so the window's decor view is passed; returning true marks the
            // item as handled.
            onBackClickListener.onClick(getWindow().getDecorView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
