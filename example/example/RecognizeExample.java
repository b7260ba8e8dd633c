/*
 * The recognize module's example caller, run under Robolectric against the stub server: it loads
 * the authentication config through RemoteConfigDataSource, then hands its view to a
 * CollectPresenter and uploads a pending collect, printing what comes back.
 * Run: mvn -q test -Dtest=RecognizeExample
 */
package example;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.calvatix.socialsecurity.module_common.bean.AgentMember;
import com.calvatix.socialsecurity.module_common.bean.ResponseEntity;
import com.calvatix.socialsecurity_recognize.AppEnvironment;
import com.calvatix.socialsecurity_recognize.data.bean.GlobalConfig;
import com.calvatix.socialsecurity_recognize.data.source.RemoteConfigDataSource;
import com.calvatix.socialsecurity_recognize.database.RecognizeDbHelper;
import com.calvatix.socialsecurity_recognize.flow.collect.CollectContact;
import com.calvatix.socialsecurity_recognize.flow.collect.CollectPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.observers.TestObserver;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecognizeExample {
    /**
     * Set by either view callback from the presenter. It is a field rather than a local because
     * the anonymous view class cannot assign a local, and waitFor's lambda polls it.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        // Points the environment at the stub before any request is built; server.url() follows
        // whatever address the stub got from start(0).
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
        AppEnvironment.UserInfo user = new AppEnvironment.UserInfo();
        user.setUserId(1001L);
        user.setUserName("王芳");
        user.setIdNumberEnc("enc-1001");
        // The session user and the collect row below share user id 1001.
        AppEnvironment.INSTANCE.getSession().setUserInfo(user);
        AppEnvironment.INSTANCE.getSession().setData("signed in");

        ArrayMap<String, Object> query = new ArrayMap<>();
        query.put("areaCode", "370900");
        TestObserver<ResponseEntity<GlobalConfig>> config = new TestObserver<>();
        // The answer arrives through the observer rather than as a return value, so the test polls
        // until one value is recorded.
        new RemoteConfigDataSource().loadAuthenticateConfig(query, config);
        waitFor(() -> config.valueCount() > 0);
        // If waitFor ran out of tries, values() is empty and get(0) throws here instead of
        // printing.
        GlobalConfig.AuthStrategy strategy = config.values().get(0).getData().getAuth().getAuthStrategy();
        System.out.println("config: timeOut " + strategy.getTimeOut() + "s, maxScore " + strategy.getMaxScore());

        // The capture step's part: one image on disk with its resource and pending collect record.
        File image = File.createTempFile("face", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The helper is closed at the end of this block, with both rows already written before the
        // presenter runs.
        try (RecognizeDbHelper helper = new RecognizeDbHelper(RuntimeEnvironment.getApplication())) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues resource = new ContentValues();
            resource.put("resource_path", image.getPath());
            resource.put("feature_key_version", "3");
            resource.put("feature_level", 2);
            ContentValues collect = new ContentValues();
            // insert returns the new resource row id, or -1 on failure, and the collect row refers
            // to that id.
            collect.put("resource_id", db.insert("resource", null, resource));
            collect.put("user_id", 1001L);
            db.insert("collect", null, collect);
        }

        CollectPresenter presenter = new CollectPresenter();
        // Both the success callback and showToast set done, so waitFor ends on an upload result or
        // on a message.
        presenter.attachView(new CollectContact.View() {
            @Override public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override public AgentMember getAgentMember() {
                return null;
            }

            @Override public String getImagePath() {
                return image.getPath();
            }

            @Override public Float getScore() {
                return 0.92f;
            }

            @Override public String getRelatives() {
                return null;
            }

            @Override public void showToast(String message) {
                System.out.println("toast: " + message);
                done = true;
            }

            @Override public void onUploadCollectSuccess(long id) {
                // collects.get(0) is the first collect the stub recorded.
                System.out.println("collect uploaded, record id " + id + ": " + server.collects.get(0));
                done = true;
            }
        });
        presenter.uploadCollectData(null, true, false);
        waitFor(() -> done);
        presenter.detachView();
        server.stop();
    }

    /**
     * Checks the condition first, then runs up to 200 rounds of a 25 ms sleep followed by idling
     * the main looper, about 5 seconds in all. Idling runs callbacks queued for the main thread,
     * where observeOn(mainThread) results land. When time runs out it returns quietly.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
