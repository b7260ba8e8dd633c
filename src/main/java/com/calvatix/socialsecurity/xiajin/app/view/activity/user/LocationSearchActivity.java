/*
 * Fetches the child areas of area 370900 once and filters them by the typed text on every edit.
 * The full fetch is kept in counties, and showMatches rebuilds the adapter's items from it using
 * the current text. It runs after each edit and again when the fetch arrives, so text typed during
 * the fetch is applied as soon as the areas land.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calvatix.socialsecurity.xiajin.app.R;
import com.calvatix.socialsecurity.xiajin.app.adapter.AreaSelectorAdapter;
import com.calvatix.socialsecurity.xiajin.app.bean.AreaBean;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity.xiajin.app.network.HttpManager;
import com.calvatix.socialsecurity.xiajin.app.network.HttpObserver;
import com.calvatix.socialsecurity.xiajin.app.network.ResponseMapper;
import com.calvatix.socialsecurity.xiajin.app.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Finds a county of 泰安市 by name. A pick returns RESULT_OK with the extras province, city and
 * county; back returns RESULT_CANCELED.
 */
public class LocationSearchActivity extends BaseActivity {
    /**
     * Every fetched area, never filtered or cleared; each search filters from this list.
     */
    private final ArrayList<AreaBean> counties = new ArrayList<>();
    private AreaSelectorAdapter resultAdapter;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initToolbar("搜索地区", true, false);
        setOnBackClickListener(view -> finish());
        // The adapter starts empty, so the list shows nothing until the fetch arrives.
        resultAdapter = new AreaSelectorAdapter(new ArrayList<>()) {
            @Override
            public void onItemSelected(View view, AreaBean areaBean) {
                // Province and city are fixed strings; only the county name comes from the tapped
                // area.
                setResult(RESULT_OK, new Intent().putExtra("province", "山东省")
                        .putExtra("city", "泰安市").putExtra("county", areaBean.getGroupName()));
                finish();
            }
        };
        RecyclerView resultView = findViewById(R.id.search_result);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        resultView.setAdapter(resultAdapter);
        searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit refilters from the full list, so deleting characters widens the result
                // again.
                showMatches();
            }
        });
        // The session token is read once, when the screen is created; the response passes through
        // ResponseMapper before the observer gets the list.
        HttpManager.subscribe(HttpManager.getInstance().getAreaService()
                .queryChildAreas(AppSession.getInstance().getToken(), 370900L)
                .map(new ResponseMapper<>()), new HttpObserver<ArrayList<AreaBean>>(this, areas -> {
            // Areas are added, then matched against whatever is already typed.
            counties.addAll(areas);
            showMatches();
        }));
    }

    /**
     * Keeps each area whose group name contains the typed text, in fetch order. Empty text is
     * contained in every name, so all areas show; with six counties, typing 泰 keeps 泰山区 and 新泰市.
     */
    private void showMatches() {
        ArrayList<AreaBean> matches = new ArrayList<>();
        for (AreaBean county : counties) {
            if (county.getGroupName().contains(searchInput.getText().toString())) {
                matches.add(county);
            }
        }
        // The adapter gets a new list each time, separate from counties.
        resultAdapter.setItems(matches);
    }
}
