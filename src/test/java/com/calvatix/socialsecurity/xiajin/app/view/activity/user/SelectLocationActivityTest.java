/*
 * Tests the location picker under Robolectric, with a StubServer answering area requests and
 * DeviceGeocoder shadowing the device's geocoder. Setup signs in user 1001 with routes 1 and 2,
 * clears the current location, marks a pick as needed and writes those two routes into the route
 * database. Each test opens the screen, waits for the county list to fill, and picks from one
 * source: the device fix, insured routes, recent locations, the area lists or the search screen.
 * assertSavedAndClosed checks that the pick became the only favourite and the current location,
 * cleared the flag and closed the screen.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.user;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.dolphin.module_route.database.RouteDbHelper;
import com.calvatix.dolphin.module_route.database.dao.FavoriteLocationDao;
import com.calvatix.dolphin.module_route.database.entity.FavoriteLocation;
import com.calvatix.socialsecurity.xiajin.app.R;
import com.calvatix.socialsecurity.xiajin.app.bean.AreaBean;
import com.calvatix.socialsecurity.xiajin.app.bean.UserInfo;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity.xiajin.app.view.activity.pay.PayPremiumsActivity;
import com.calvatix.socialsecurity_recognize.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.DeviceGeocoder;
import stub.StubServer;
import support.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow's static address decides what the screen's device fix returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SelectLocationActivityTest {
    private StubServer server;
    private Application app;
    private FavoriteLocationDao locations;
    private SelectLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
        app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserId(1001L);
        // Route ids 1 and 2 match the rows inserted below, which the insured-place grid shows.
        user.setRouteId(Arrays.asList(1L, 2L));
        AppSession.getInstance().setUserInfo(user);
        AppSession.getInstance().setToken("token-1001");
        AppSession.getInstance().setCurrentLocation(null);
        // Set so the screen opens expecting a pick; a saved pick must clear it.
        AppSession.getInstance().setNeedSelectLocation(true);
        // The helper is closed after the insert; the rows stay in the database for the screen to
        // read.
        try (RouteDbHelper routes = new RouteDbHelper(app)) {
            routes.getWritableDatabase().execSQL("INSERT INTO route VALUES "
                    + "(1, '山东省', '泰安市', '岱岳区'), (2, '山东省', '济南市', '历下区')");
        }
        locations = new FavoriteLocationDao(app);
        // The address is static and outlives a test, so it is cleared here; a test that skips
        // giveFix then gets the failed fix.
        DeviceGeocoder.address = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        // Every test picks after the county list has loaded from the server.
        Ui.await(() -> list(R.id.third_selector).getAdapter().getItemCount() > 0);
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private TextView currentAddress() {
        return activity.findViewById(R.id.current_address);
    }

    private List<String> saved() {
        List<String> saved = new ArrayList<>();
        for (FavoriteLocation location : locations.queryByUserId(1001L)) {
            // Favourites are joined as province, city and county to compare with the expected
            // strings.
            saved.add(location.getProvince() + " " + location.getCity() + " " + location.getCounty());
        }
        return saved;
    }

    private void assertSavedAndClosed(String location) {
        // Exactly one favourite, so a pick must not add a second row.
        assertEquals(Collections.singletonList(location), saved());
        FavoriteLocation current = AppSession.getInstance().getCurrentLocation();
        assertEquals(location, current.getProvince() + " " + current.getCity() + " " + current.getCounty());
        assertFalse(AppSession.getInstance().isNeedSelectLocation());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topShowsTheSessionsCurrentCounty() throws Exception {
        FavoriteLocation current = new FavoriteLocation();
        current.setProvince("山东省");
        current.setCity("泰安市");
        current.setCounty("东平县");
        AppSession.getInstance().setCurrentLocation(current);
        open(new Intent());
        // Only the county of the current location is shown at the top.
        assertEquals("东平县", ((TextView) activity.findViewById(R.id.current_selected_address)).getText().toString());
    }

    @Test
    public void tappingTheDeviceFixSavesIt() throws Exception {
        // The fix is prepared before opening, so it is ready when the screen asks for it.
        DeviceGeocoder.giveFix(app, "山东省", "泰安市", "泰山区");
        open(new Intent());
        assertEquals("泰山区", currentAddress().getText().toString());
        // Tapping the fix's text saves that location.
        currentAddress().performClick();
        assertSavedAndClosed("山东省 泰安市 泰山区");
    }

    @Test
    public void failedFixShowsItsCodeAndTheTapSavesNothing() throws Exception {
        open(new Intent());
        // With no fix given, the tap has nothing to save, so the screen stays open.
        assertEquals("定位失败:1", ShadowToast.getTextOfLatestToast());
        assertEquals("正在获取...", currentAddress().getText().toString());
        currentAddress().performClick();
        assertEquals(Collections.emptyList(), saved());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void grantingThePermissionStartsTheFixAgain() throws Exception {
        open(new Intent());
        // The request made while opening; its two results match the fine and coarse permissions of
        // requestLocationPermission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        DeviceGeocoder.giveFix(app, "山东省", "泰安市", "泰山区");
        // Granting both makes the screen locate again, now with a fix ready; the wait below lets
        // that fix arrive after this call returns.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.await(() -> currentAddress().getText().toString().equals("泰山区"));
    }

    @Test
    public void withoutUserInfoTheScreenOpensAndSavesThePick() throws Exception {
        // Without user info the recent list is empty, yet a county pick still becomes the current
        // location and closes the screen.
        AppSession.getInstance().setUserInfo(null);
        open(new Intent());
        assertEquals(Collections.emptyList(), Ui.rows(list(R.id.recent_location_list)));
        // Row 1 of the county list is 岱岳区, following the order checked in
        // areaListsSaveThePickedCountyOnly.
        Ui.tap(list(R.id.third_selector), 1);
        assertEquals("岱岳区", AppSession.getInstance().getCurrentLocation().getCounty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insuredRoutesFillTheGridAndSaveOnTap() throws Exception {
        open(new Intent());
        // One grid cell per route, in the user's route order. Row 1 is route 2, so the saved
        // province and city come from that route rather than from the listed city.
        assertEquals(Arrays.asList("岱岳区", "历下区"), Ui.rows(list(R.id.user_insure_place_list)));
        Ui.tap(list(R.id.user_insure_place_list), 1);
        assertSavedAndClosed("山东省 济南市 历下区");
    }

    @Test
    public void recentLocationsShowNewestFirstAndATapRenewsItsRow() throws Exception {
        for (String county : new String[]{"宁阳县", "肥城市"}) {
            FavoriteLocation location = new FavoriteLocation();
            location.setProvince("山东省");
            location.setCity("泰安市");
            location.setCounty(county);
            // Create times of 1000 and 2000 ms make 肥城市 the newer one, so it lists first.
            location.setCreateTime(new Date(county.equals("宁阳县") ? 1000 : 2000));
            locations.save(location, 1001L);
        }
        open(new Intent());
        assertEquals(Arrays.asList("肥城市", "宁阳县"), Ui.rows(list(R.id.recent_location_list)));
        Ui.tap(list(R.id.recent_location_list), 1);
        // Still two favourites after tapping row 1, 宁阳县, which now comes first: the tap renewed
        // its row instead of adding one.
        assertEquals(Arrays.asList("山东省 泰安市 宁阳县", "山东省 泰安市 肥城市"), saved());
        assertEquals("宁阳县", AppSession.getInstance().getCurrentLocation().getCounty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void areaListsSaveThePickedCountyOnly() throws Exception {
        open(new Intent());
        // The upper lists offer only 山东省 and 泰安市, with six counties below.
        assertEquals(Collections.singletonList("山东省"), Ui.rows(list(R.id.first_selector)));
        assertEquals(Collections.singletonList("泰安市"), Ui.rows(list(R.id.second_selector)));
        assertEquals(Arrays.asList("泰山区", "岱岳区", "宁阳县", "东平县", "新泰市", "肥城市"),
                Ui.rows(list(R.id.third_selector)));
        Ui.tap(list(R.id.first_selector), 0);
        // A city-level area sent to the county adapter saves nothing; only a county pick is saved.
        activity.thirdSelectorAdapter.onItemSelected(null, new AreaBean(370100L, "济南市", "市", 370000L));
        assertEquals(Collections.emptyList(), saved());
        // Row 3 of the six counties is 东平县.
        Ui.tap(list(R.id.third_selector), 3);
        assertSavedAndClosed("山东省 泰安市 东平县");
    }

    @Test
    public void searchResultIsSavedAndACancelledSearchSavesNothing() throws Exception {
        open(new Intent());
        // The search button starts LocationSearchActivity for a result.
        activity.findViewById(R.id.location_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // A cancelled search with no data saves nothing; the RESULT_OK answer below carries the
        // three extras and saves that county.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), saved());
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("province", "山东省").putExtra("city", "泰安市").putExtra("county", "新泰市"));
        assertSavedAndClosed("山东省 泰安市 新泰市");
    }

    @Test
    public void searchScreenReturnsThePickedMatchOrCancels() throws Exception {
        // The search screen on its own: after all six counties arrive, 泰 keeps 泰山区 and 新泰市, and
        // row 1 returns 新泰市 with the fixed province and city.
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.search_result);
        Ui.await(() -> results.getAdapter().getItemCount() == 6);
        ((EditText) search.findViewById(R.id.search_input)).setText("泰");
        assertEquals(Arrays.asList("泰山区", "新泰市"), Ui.rows(results));
        Ui.tap(results, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Arrays.asList("山东省", "泰安市", "新泰市"), Arrays.asList(picked.getStringExtra("province"),
                picked.getStringExtra("city"), picked.getStringExtra("county")));

        search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        // A fresh screen closed by the up arrow never sets a result, so the code stays at the
        // activity default, RESULT_CANCELED.
        search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }

    @Test
    public void feedbackFlowOpensPayPremiumsInsteadOfClosing() throws Exception {
        // With isFeedback set, a county pick opens PayPremiumsActivity and this screen stays open.
        open(new Intent().putExtra("isFeedback", true));
        Ui.tap(list(R.id.third_selector), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayPremiumsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // The payment screen is built from the started intent to check its title and up arrow.
        PayPremiumsActivity pay = Robolectric.buildActivity(PayPremiumsActivity.class, next).setup().get();
        assertEquals("缴纳保费", pay.getSupportActionBar().getTitle());
        pay.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(pay.isFinishing());
    }
}
