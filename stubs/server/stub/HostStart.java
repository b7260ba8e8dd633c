/*
 * The start. It plays the parts that are not rebuilt here: the Android host (Robolectric), the
 * sign-in service (a signed-in agent, token and insured route) and the device (a location fix).
 * It starts the stub server on loopback, points the app's base URL at it, opens each screen of
 * the app and prints what it shows. Run: mvn -q test -Dtest=HostStart
 */
package stub;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.dolphin.module_route.database.RouteDbHelper;
import com.calvatix.socialsecurity.xiajin.app.bean.UserInfo;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity.xiajin.app.view.activity.profile.MyAgencyInfoActivity;
import com.calvatix.socialsecurity.xiajin.app.view.activity.user.SelectLocationActivity;
import com.calvatix.socialsecurity_recognize.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class, qualifiers = "h1200dp")
public class HostStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
        Application app = RuntimeEnvironment.getApplication();

        UserInfo agent = new UserInfo();
        agent.setUserId(1001L);
        agent.setRouteId(Collections.singletonList(1L));
        AppSession.getInstance().setUserInfo(agent);
        AppSession.getInstance().setToken("token-1001");
        try (RouteDbHelper routes = new RouteDbHelper(app)) {
            routes.getWritableDatabase().execSQL("INSERT INTO route VALUES (1, '山东省', '泰安市', '岱岳区')");
        }

        DeviceGeocoder.giveFix(app, "山东省", "泰安市", "泰山区");

        show(Robolectric.buildActivity(MyAgencyInfoActivity.class).setup().get());
        show(Robolectric.buildActivity(SelectLocationActivity.class).setup().get());
        server.stop();
    }

    private static void show(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
