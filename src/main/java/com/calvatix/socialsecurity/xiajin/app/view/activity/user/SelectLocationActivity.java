/*
 * Lets the user choose the insured area that becomes the session's current location, offering five
 * sources: a one-shot AMap location fix, the logged-in user's insured routes, the user's recent
 * picks, a separate search screen, and a three-column province/city/county selector. Every source
 * except the recent-picks list ends in saveLocation, which stores a new FavoriteLocation, makes it
 * current in AppSession and clears the session's need-select flag. The recent-picks list instead
 * updates the existing record's time. After a pick, the "isFeedback" intent extra decides whether
 * PayPremiumsActivity is opened or this screen simply finishes.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calvatix.dolphin.module_route.database.dao.FavoriteLocationDao;
import com.calvatix.dolphin.module_route.database.dao.RouteEntityDao;
import com.calvatix.dolphin.module_route.database.entity.FavoriteLocation;
import com.calvatix.dolphin.module_route.database.entity.RouteEntity;
import com.calvatix.socialsecurity.xiajin.app.R;
import com.calvatix.socialsecurity.xiajin.app.adapter.AreaSelectorAdapter;
import com.calvatix.socialsecurity.xiajin.app.adapter.InsureRouteAdapter;
import com.calvatix.socialsecurity.xiajin.app.adapter.RecentLocationAdapter;
import com.calvatix.socialsecurity.xiajin.app.bean.AreaBean;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity.xiajin.app.network.HttpManager;
import com.calvatix.socialsecurity.xiajin.app.network.HttpObserver;
import com.calvatix.socialsecurity.xiajin.app.network.ResponseMapper;
import com.calvatix.socialsecurity.xiajin.app.util.PermissionHelper;
import com.calvatix.socialsecurity.xiajin.app.view.activity.BaseActivity;
import com.calvatix.socialsecurity.xiajin.app.view.activity.pay.PayPremiumsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectLocationActivity extends BaseActivity {

    /**
     * Built in initLocation during onCreate, then used again by the permission callback, onPause
     * and onDestroy.
     */
    @Nullable
    public AMapLocationClient locationClient = null;
    @Nullable
    public AMapLocationClientOption locationOption = null;

    /**
     * Selector state: province and city are seeded from the fixed beans in initSelectors, and
     * countyName is set only when a county row is picked.
     */
    private String provinceName;
    private String cityName;
    private String countyName;


    /**
     * Used both to list the recent-location grid and to store each new choice.
     */
    FavoriteLocationDao favoriteLocationDao;
    private RouteEntityDao routeEntityDao;

    /**
     * The first two columns hold fixed single-entry lists; only the third is filled from the
     * network in loadAreas.
     */
    private AreaSelectorAdapter firstSelectorAdapter;
    private AreaSelectorAdapter secondSelectorAdapter;
    AreaSelectorAdapter thirdSelectorAdapter;

    TextView selectedAddressView;
    TextView currentAddressView;
    /**
     * Filled only by a successful location fix and read by the current-address click; they stay
     * null until a fix arrives.
     */
    String province, city, district;

    /**
     * The DAOs must exist before initViews, which queries them. Location starts last because its
     * listener writes into currentAddressView, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        initToolbar("选择地区", true, false);
        setOnBackClickListener(view -> finish());
        favoriteLocationDao = new FavoriteLocationDao(this);
        routeEntityDao = new RouteEntityDao(this);
        initViews();
        initLocation();
    }

    /**
     * Sets up a single high-accuracy fix that rejects mock locations, and reports it through
     * locationListener.
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        // 设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        locationOption.setOnceLocation(true);
        //获取一次定位结果
        locationOption.setOnceLocationLatest(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        locationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // The permission request does not block, so startLocation below runs at once whether or
        // not permission is already held.
        PermissionHelper.requestLocationPermission(this);
        //启动定位
        locationClient.startLocation();
    }

    private void initViews() {
        //搜索地区
        findViewById(R.id.location_search).setOnClickListener(
                view -> startActivityForResult(new Intent(this, LocationSearchActivity.class), 219));
        //保险归属地
        RecyclerView insureRouteListRecyclerView = findViewById(R.id
                .user_insure_place_list);
        insureRouteListRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        insureRouteListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        insureRouteListRecyclerView.setHasFixedSize(false);
        List<RouteEntity> routeEntities = new ArrayList<>();
        // With no logged-in user, or a null or empty route-id list, the insured-route grid is
        // shown empty.
        if (AppSession.getInstance().getUserInfo() != null) {
            if (AppSession.getInstance().getUserInfo().getRouteId() != null
                    && !AppSession.getInstance().getUserInfo().getRouteId().isEmpty()) {
                for (Long routeId :
                        AppSession.getInstance().getUserInfo().getRouteId()) {
                    // Each id is queried on its own, so the grid keeps the order of the user's
                    // route ids.
                    routeEntities.add(routeEntityDao.queryById(routeId));
                }
            }
        }
        InsureRouteAdapter insureRouteListAdapter = new InsureRouteAdapter(routeEntities);
        insureRouteListAdapter.setOnRouteClickListener(
                entity -> saveLocation(entity.getProvince(), entity.getCity(), entity.getCounty()));
        insureRouteListRecyclerView.setAdapter(insureRouteListAdapter);
        //最近设置的地方
        RecyclerView recentLocationRecyclerView = findViewById(R.id
                .recent_location_list);
        recentLocationRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recentLocationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recentLocationRecyclerView.setHasFixedSize(false);
        // Passes a null user id when nobody is logged in.
        List<FavoriteLocation> locationHistoryList = favoriteLocationDao.queryByUserId(
                AppSession.getInstance().getUserInfo() == null ? null
                        : AppSession.getInstance().getUserInfo().getUserId());

        RecentLocationAdapter recentLocationAdapter = new RecentLocationAdapter(locationHistoryList);
        // A recent pick refreshes its creation time and updates the existing row instead of saving
        // a copy. Unlike saveLocation, it does not touch the session's need-select flag.
        recentLocationAdapter.setOnLocationClickListener(location -> {
            location.setCreateTime(new Date());
            favoriteLocationDao.update(location);
            AppSession.getInstance().setCurrentLocation(location);
            // In the feedback case this screen stays on the back stack beneath the payment screen,
            // because finish is not called.
            if (getIntent().getBooleanExtra("isFeedback", false)) {
                startActivity(new Intent(this, PayPremiumsActivity.class));
            } else {
                finish();
            }
        });
        recentLocationRecyclerView.setAdapter(recentLocationAdapter);

        currentAddressView = findViewById(R.id.current_address);
        selectedAddressView = findViewById(R.id.current_selected_address);
        // The label names only the city, and only when province, city and county are all
        // non-empty.
        if (AppSession.getInstance().getCurrentLocation() != null) {
            if (!TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getProvince())
                    && !TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getCity())
                    && !TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getCounty())) {
                selectedAddressView.setText("当前选择：" + AppSession.getInstance().getCurrentLocation().getCity());
            }
        }
        // The view text serves as the readiness signal: until the listener replaces the
        // placeholder, taps do nothing. After a failed fix the placeholder stays, so taps stay
        // ignored.
        currentAddressView.setOnClickListener(view -> {
            // 定位尚未完成时不响应点击
            if (!currentAddressView.getText().equals("正在获取...")) {
                selectedAddressView.setText("当前选择：" + currentAddressView.getText().toString());
                saveLocation(province, city, district);
            }
        });
        initSelectors();
    }

    /**
     * Any argument may be null, for example when a search result lacks an extra. The user id is
     * null when nobody is logged in, and it is passed both on the entity and to save.
     */
    private void saveLocation(String province, String city, String district) {
        FavoriteLocation entity = new FavoriteLocation();
        entity.setProvince(province);
        entity.setCity(city);
        entity.setCounty(district);
        entity.setCreateTime(new Date());
        Long userId = AppSession.getInstance().getUserInfo() == null ? null
                : AppSession.getInstance().getUserInfo().getUserId();
        entity.setUserId(userId);
        favoriteLocationDao.save(entity, userId);
        AppSession.getInstance().setCurrentLocation(entity);
        AppSession.getInstance().setNeedSelectLocation(false);
        if (getIntent().getBooleanExtra("isFeedback", false)) {
            startActivity(new Intent(this, PayPremiumsActivity.class));
        } else {
            finish();
        }
    }

    /**
     * Looks up the same view id as initViews, so when a full current location exists the label is
     * overwritten with the county name alone, replacing the city text set there.
     */
    private void initSelectors() {

        TextView selectedAddressView = findViewById(R.id.current_selected_address);

        if (AppSession.getInstance().getCurrentLocation() != null) {
            if (!TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getProvince())
                    && !TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getCity())
                    && !TextUtils.isEmpty(AppSession.getInstance().getCurrentLocation().getCounty())) {
                selectedAddressView.setText(AppSession.getInstance()
                        .getCurrentLocation().getCounty());
            }
        }

        RecyclerView firstSelectorRecyclerView = findViewById(R.id
                .first_selector);

        RecyclerView secondSelectorRecyclerView = findViewById(R.id
                .second_selector);

        RecyclerView thirdSelectorRecyclerView = findViewById(R.id
                .third_selector);

        firstSelectorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        firstSelectorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        firstSelectorRecyclerView.setHasFixedSize(false);

        secondSelectorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        secondSelectorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        secondSelectorRecyclerView.setHasFixedSize(false);

        thirdSelectorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        thirdSelectorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        thirdSelectorRecyclerView.setHasFixedSize(false);

        ArrayList<AreaBean> firstList = new ArrayList<>();
        // The city bean's parent id equals the province bean's id. Only the city bean's id is used
        // later, as the key for the county query.
        AreaBean provinceArea = new AreaBean(370000L, "山东省", "省", 0L);
        firstList.add(provinceArea);
        ArrayList<AreaBean> secondList = new ArrayList<>();
        AreaBean cityArea = new AreaBean(370900L, "泰安市", "市", 370000L);
        secondList.add(cityArea);
        ArrayList<AreaBean> thirdList = new ArrayList<>();

        // Seeding these lets a county pick save a full address without the user tapping the first
        // two columns.
        provinceName = provinceArea.getGroupName();
        cityName = cityArea.getGroupName();
        firstSelectorAdapter = new AreaSelectorAdapter(firstList) {
            @Override
            public void onItemSelected(View view, AreaBean areaBean) {

                // Rows whose group type is null or does not match the column's expected type are
                // ignored.
                if (areaBean.getGroupType() != null) {
                    if (areaBean.getGroupType().equals("省")) {
                        provinceName = areaBean.getGroupName();
                    }
                }
            }
        };

        secondSelectorAdapter = new AreaSelectorAdapter(secondList) {
            @Override
            public void onItemSelected(View view, AreaBean areaBean) {
                if (areaBean.getGroupType() != null) {
                    if (areaBean.getGroupType().equals("市")) {
                        cityName = areaBean.getGroupName();
                    }
                }
            }
        };

        thirdSelectorAdapter = new AreaSelectorAdapter(thirdList) {
            @Override
            public void onItemSelected(View view, AreaBean areaBean) {

                if (areaBean.getGroupType() != null) {
                    // Only a county pick saves. For example, picking a county row named X saves
                    // (provinceName, cityName, X) and then forwards or finishes.
                    if (areaBean.getGroupType().equals("县")) {
                        countyName = areaBean.getGroupName();
                        saveLocation(provinceName, cityName, countyName);
                    }
                }
            }
        };

        firstSelectorRecyclerView.setAdapter(firstSelectorAdapter);
        secondSelectorRecyclerView.setAdapter(secondSelectorAdapter);
        thirdSelectorRecyclerView.setAdapter(thirdSelectorAdapter);
        // Fills the third column with the children of the fixed city.
        loadAreas(cityArea);

    }

    /**
     * Sends the session token and the parent area's id. The response goes through ResponseMapper,
     * and the resulting list replaces the third column's items on success.
     */
    private void loadAreas(AreaBean queryBean) {
        HttpManager.subscribe(HttpManager.getInstance()
                .getAreaService().queryChildAreas(AppSession.getInstance().getToken(), queryBean
                        .getId())
                .map(new ResponseMapper<>()), new HttpObserver<ArrayList<AreaBean>>(this, areas -> {
            thirdSelectorAdapter.setItems(areas);
            Log.d("query area", "onNext: responseData:" + areas.toString());
        }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled search leaves the current
        // location unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 219:
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String county = data.getStringExtra("county");
                    saveLocation(province, city, county);
                    break;
                default:
            }
        }
    }

    /**
     * With single-shot options this fires once per startLocation call. Error code 0 means success:
     * the district goes into the view and all three parts are kept for the current-address click.
     * Any other code is logged and shown in a toast, and the stored fields are left as they were.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc.getErrorCode() == 0) {
                currentAddressView.setText(loc.getDistrict());
                province = loc.getProvince();
                city = loc.getCity();
                district = loc.getDistrict();

            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:" + loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());

                Toast.makeText(SelectLocationActivity.this, "定位失败:" + loc.getErrorCode(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fix started before the grant failed for want of permission, so it starts again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any fix still in progress once the screen leaves the foreground.
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端之后，若要重新开启定位请重新New一个AMapLocationClient对象。
        locationClient.onDestroy();
    }
}
