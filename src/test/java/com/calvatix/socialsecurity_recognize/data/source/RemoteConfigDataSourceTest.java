/*
 * Checks RemoteConfigDataSource against a StubServer on a free loopback port. Each test hands a
 * query map and a TestObserver to one call, waits for the answer on the main looper, and reads it.
 * Calls named as arriving wrapped must deliver the server's envelope as a value even when it
 * refuses with resultCode 1. Unwrapped calls must deliver only the data, and they turn a refusal
 * into an error that carries the server's message.
 */
package com.calvatix.socialsecurity_recognize.data.source;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity;
import com.calvatix.socialsecurity_recognize.AppEnvironment;
import com.calvatix.socialsecurity_recognize.data.bean.AuthTime;
import com.calvatix.socialsecurity_recognize.data.bean.GlobalConfig;
import com.calvatix.socialsecurity_recognize.data.bean.ResultStatus;
import com.calvatix.socialsecurity_recognize.data.bean.TypedAuthStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;
import stub.StubServer;
import support.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDataSourceTest {
    /**
     * The source is built before setUp sets the base URL, yet the tests reach the server, so the
     * source reads the URL when a call is made.
     */
    private final RemoteConfigDataSource source = new RemoteConfigDataSource();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the server reads stubs/data.json relative to
        // the working directory.
        server = StubServer.start(0);
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server and so an unchanged copy of the data;
        // resetLastAuthenticate removes user 1001's resultStatus from the server's in-memory tree,
        // and resultStatusIsUnwrapped still needs it.
        server.stop();
    }

    private static ArrayMap<String, Object> query(String key, Object value) {
        ArrayMap<String, Object> query = new ArrayMap<>();
        query.put(key, value);
        return query;
    }

    /**
     * Waits at most about 5 s (see Ui.await) for the first value or error, fails on an error, and
     * returns the first value.
     */
    private static <T> T next(TestObserver<T> observer) throws InterruptedException {
        Ui.await(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static String error(TestObserver<?> observer) throws InterruptedException {
        Ui.await(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoValues();
        return observer.errors().get(0).getMessage();
    }

    @Test
    public void authenticateConfigArrivesWrapped() throws Exception {
        TestObserver<ResponseEntity<GlobalConfig>> observer = new TestObserver<>();
        source.loadAuthenticateConfig(query("areaCode", "370900"), observer);
        // The four numbers come from the 370900 config entry in stubs/data.json, taken from both
        // the auth and the collect strategies.
        GlobalConfig config = next(observer).getData();
        GlobalConfig.AuthStrategy strategy = config.getAuth().getAuthStrategy();
        assertEquals(Arrays.asList(15, 80, 70, 75), Arrays.asList(strategy.getTimeOut(), strategy.getMaxScore(),
                strategy.getConfigClientCollectStrategy().getMaxScore(),
                config.getCollect().getCollectStrategy().getMaxScore()));

        TestObserver<ResponseEntity<GlobalConfig>> refused = new TestObserver<>();
        // No config exists for 110000, so the server answers resultCode 1 with 该地区没有认证配置, and this
        // call still delivers that envelope as a value.
        source.loadAuthenticateConfig(query("areaCode", "110000"), refused);
        assertEquals(1, next(refused).getResultCode());
        assertEquals("该地区没有认证配置", refused.values().get(0).getMessage());
    }

    @Test
    public void authTimeOfTheCountyIsUnwrapped() throws Exception {
        TestObserver<AuthTime> observer = new TestObserver<>();
        source.loadAuthTimeByCounty(query("countyCode", "370911"), observer);
        AuthTime time = next(observer);
        // The server copies the county's authTimes entry and puts the requested countyCode into
        // it, so the first element always equals the query's code.
        assertEquals(Arrays.asList("370911", "2027-04-01", "2027-06-30"),
                Arrays.asList(time.getCountyCode(), time.getStartTime(), time.getEndTime()));

        TestObserver<AuthTime> refused = new TestObserver<>();
        source.loadAuthTimeByCounty(query("countyCode", "370983"), refused);
        // Here the refusal arrives as an error whose message is the server's text.
        assertEquals("该区县没有认证时间", error(refused));
    }

    @Test
    public void resetLastAuthenticateClearsTheUsersLastResult() throws Exception {
        TestObserver<Object> observer = new TestObserver<>();
        // The server answers true because the user still had a resultStatus to remove; a second
        // reset would answer false. That removal is why the result query below is refused.
        source.resetLastAuthenticate(query("userId", 1001L), observer);
        assertEquals(true, next(observer));
        TestObserver<ResultStatus> result = new TestObserver<>();
        source.loadResultStatus(query("userId", 1001L), result);
        assertEquals("没有认证结果", error(result));
    }

    @Test
    public void isPerfectTellsWhetherTheIdNumbersInfoIsComplete() throws Exception {
        TestObserver<Boolean> complete = new TestObserver<>();
        source.isPerfect("enc-1001", complete);
        assertEquals(true, next(complete));
        TestObserver<Boolean> incomplete = new TestObserver<>();
        source.isPerfect("enc-1002", incomplete);
        assertEquals(false, next(incomplete));
    }

    @Test
    public void authenticateStatusOfTheTypeArrivesWrapped() throws Exception {
        ArrayMap<String, Object> query = query("userId", 1001L);
        // The server keeps only the statuses of this type; with no type, every status of the user
        // would come back.
        query.put("type", "survivor");
        TestObserver<ResponseEntity<List<TypedAuthStatus>>> observer = new TestObserver<>();
        source.loadAuthenticateStatus(query, observer);
        List<TypedAuthStatus> statuses = next(observer).getData();
        assertEquals(1, statuses.size());
        assertEquals("0", statuses.get(0).getStatus());
    }

    @Test
    public void resultStatusIsUnwrapped() throws Exception {
        TestObserver<ResultStatus> observer = new TestObserver<>();
        source.loadResultStatus(query("userId", 1001L), observer);
        assertEquals("认证通过", next(observer).getRemark());

        TestObserver<ResultStatus> refused = new TestObserver<>();
        source.loadResultStatus(query("userId", 1002L), refused);
        assertEquals("没有认证结果", error(refused));
    }

    @Test
    public void nextAuthTimeArrivesWrapped() throws Exception {
        TestObserver<ResponseEntity<String>> observer = new TestObserver<>();
        source.loadNextAuthTime(1001L, observer);
        assertEquals("2027-03-01", next(observer).getData());

        TestObserver<ResponseEntity<String>> withoutUser = new TestObserver<>();
        // No user matches a missing id, so the server refuses with 用户不存在, which arrives as the
        // wrapped message rather than as an error.
        source.loadNextAuthTime(null, withoutUser);
        assertEquals("用户不存在", next(withoutUser).getMessage());
    }

    @Test
    public void userAuthCountArrivesWrapped() throws Exception {
        TestObserver<ResponseEntity<Integer>> observer = new TestObserver<>();
        source.loadUserAuthCountConfig(observer);
        assertEquals(Integer.valueOf(2), next(observer).getData());
    }

    @Test
    public void withoutBaseUrlNothingIsSent() throws Exception {
        // The URL is cleared after setUp, so each call below must give up before subscribing; one
        // raw observer can serve all of them because only its subscription is checked.
        AppEnvironment.INSTANCE.current().setBaseUrl(null);
        TestObserver observer = new TestObserver();
        source.loadAuthenticateConfig(query("areaCode", "370900"), observer);
        source.loadAuthTimeByCounty(query("countyCode", "370911"), observer);
        source.resetLastAuthenticate(query("userId", 1001L), observer);
        source.isPerfect("enc-1001", observer);
        source.loadAuthenticateStatus(query("userId", 1001L), observer);
        source.loadResultStatus(query("userId", 1001L), observer);
        source.loadNextAuthTime(1001L, observer);
        source.loadUserAuthCountConfig(observer);
        // This gives any request that did go out time to return and be delivered, so a late
        // subscription would still be seen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(observer.hasSubscription());
    }
}
