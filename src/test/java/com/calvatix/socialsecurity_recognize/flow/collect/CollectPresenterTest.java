/*
 * Drives CollectPresenter.uploadCollectData through a FakeView, against StubServer and the app's
 * SQLite database. pending() writes image files plus resource and collect rows, as the capture
 * step would, and upload() waits until the view gets an id or a toast. The tests then read
 * server.collects and check that every path, whether success or failure, leaves no rows behind.
 * setUp signs a user in before attaching the view, and each test changes one setting to reach a
 * branch.
 */
package com.calvatix.socialsecurity_recognize.flow.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.calvatix.socialsecurity.module_common.bean.AgentMember;
import com.calvatix.socialsecurity_recognize.AppEnvironment;
import com.calvatix.socialsecurity_recognize.database.RecognizeDbHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.StubServer;
import support.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectPresenterTest {
    private final CollectPresenter presenter = new CollectPresenter();
    private final FakeView view = new FakeView();
    private StubServer server;

    /**
     * Records what the presenter reports: toasts in order and the ids of accepted records. It
     * hands back whatever member, image path and relatives a test has stored in its fields.
     */
    static class FakeView implements CollectContact.View {
        AgentMember agentMember;
        String imagePath;
        String relatives;
        final List<String> toasts = new ArrayList<>();
        final List<Long> ids = new ArrayList<>();

        @Override public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override public AgentMember getAgentMember() {
            return agentMember;
        }

        @Override public String getImagePath() {
            return imagePath;
        }

        /**
         * Fixed at 0.5, which the first test sees in the record as authScore 50.0.
         */
        @Override public Float getScore() {
            return 0.5f;
        }

        @Override public String getRelatives() {
            return relatives;
        }

        @Override public void showToast(String message) {
            toasts.add(message);
        }

        @Override public void onUploadCollectSuccess(long id) {
            ids.add(id);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
        AppEnvironment.UserInfo user = new AppEnvironment.UserInfo();
        user.setUserId(1001L);
        user.setUserName("王芳");
        user.setIdNumberEnc("enc-1001");
        AppEnvironment.Session session = AppEnvironment.INSTANCE.getSession();
        session.setUserInfo(user);
        session.setData("session");
        session.setLive(true);
        session.setVerified(true);
        session.setFaceOk(true);
        session.setDeviceToken("device-token");
        session.setDeviceVersion("15");
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes what the capture step leaves: image files, their resources and pending collects. */
    private List<File> pending(long userId, String... contents) throws IOException {
        List<File> files = new ArrayList<>();
        // Each content becomes a temp .jpg, a resource row for it, and a collect row for userId
        // that points at the row id db.insert returned; an empty content gives an empty file.
        try (RecognizeDbHelper helper = new RecognizeDbHelper(RuntimeEnvironment.getApplication())) {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (String content : contents) {
                File file = File.createTempFile("collect", ".jpg");
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
                ContentValues resource = new ContentValues();
                resource.put("resource_path", file.getPath());
                // Version 3 and level 2 reappear in the record's sdkVersion as 3-2-Android.
                resource.put("feature_key_version", "3");
                resource.put("feature_level", 2);
                ContentValues collect = new ContentValues();
                collect.put("resource_id", db.insert("resource", null, resource));
                collect.put("user_id", userId);
                db.insert("collect", null, collect);
                files.add(file);
            }
        }
        return files;
    }

    private long recordsLeft() {
        try (RecognizeDbHelper helper = new RecognizeDbHelper(RuntimeEnvironment.getApplication())) {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Zero means both the collect rows and the resource rows they point to were deleted.
            return DatabaseUtils.queryNumEntries(db, "collect") + DatabaseUtils.queryNumEntries(db, "resource");
        }
    }

    private void upload(String authImageUrl, boolean isUniversal, boolean isRelative) throws Exception {
        presenter.uploadCollectData(authImageUrl, isUniversal, isRelative);
        // The wait ends at the first id or toast, so a test that uploads again must first clear
        // whichever list ended the last wait.
        Ui.await(() -> !view.ids.isEmpty() || !view.toasts.isEmpty());
    }

    private AgentMember member() {
        AgentMember member = new AgentMember();
        member.setUserId(2001L);
        member.setUserName("李强");
        member.setIdNumberEnc("enc-2001");
        return member;
    }

    @Test
    public void uploadsThePendingImagesAndPostsOneRecord() throws Exception {
        List<File> files = pending(1001L, "compare image", "other image");
        view.imagePath = files.get(0).getPath();
        // With no auth image URL given, authImage is the second image's uploaded URL. The id is 1
        // because the stub numbers each record by its place in collects.
        upload(null, true, false);
        assertEquals(Collections.emptyList(), view.toasts);
        assertEquals(Collections.singletonList(1L), view.ids);

        Map<String, Object> record = server.collects.get(0);
        List<?> images = (List<?>) record.get("collectImages");
        assertEquals(2, images.size());
        assertEquals(images.get(1), record.get("authImage"));
        // The stub stores each upload as nanoTime-filename, so the compare image's URL ends with
        // the local file's name.
        assertTrue(((String) record.get("compareImage")).endsWith(files.get(0).getName()));
        // The stub adds universal from the path, so true means the presenter posted to
        // collect/universal; status 1 follows the face result that setUp set.
        assertEquals(Arrays.asList("3-2-Android", "1", 50.0, "王芳", "enc-1001", "device-token", "Android", "15", true),
                Arrays.asList(record.get("sdkVersion"), record.get("status"), record.get("authScore"),
                        record.get("userName"), record.get("idNumberEnc"), record.get("deviceToken"),
                        record.get("deviceType"), record.get("deviceVersion"), record.get("universal")));
        assertFalse(record.containsKey("isAgent"));
        assertEquals(0, recordsLeft());
        assertFalse(files.get(0).exists());
        assertFalse(files.get(1).exists());
    }

    @Test
    public void recordKeysFollowTheMemberTheFlagsAndTheKind() throws Exception {
        view.agentMember = member();
        view.relatives = "配偶";
        AppEnvironment.INSTANCE.getSession().setFaceOk(false);
        pending(2001L, "member image");
        upload("http://given/auth.jpg", true, true);
        Map<String, Object> record = server.collects.get(0);
        // With an agent member, the record carries the member's id and names, status 0 follows the
        // false face result, and the given auth image URL passes through. agentUserId reads back
        // as Integer because Jackson maps small JSON numbers to Integer.
        assertEquals(Arrays.asList("1", 2001, "配偶", "李强", "enc-2001", "0", "http://given/auth.jpg", true),
                Arrays.asList(record.get("isAgent"), record.get("agentUserId"), record.get("relatives"),
                        record.get("userName"), record.get("idNumberEnc"), record.get("status"),
                        record.get("authImage"), record.get("universal")));
        assertNull(record.get("compareImage"));

        view.agentMember = null;
        // Cleared so that the next wait doesn't end at once on the first record's id.
        view.ids.clear();
        pending(1001L, "plain image");
        upload(null, false, false);
        record = server.collects.get(1);
        assertEquals(false, record.get("universal"));
        // A non-universal record for the signed-in user carries no name or id number, and its id
        // is 2 as the second record.
        assertFalse(record.containsKey("userName") || record.containsKey("idNumberEnc"));
        assertEquals(Collections.singletonList(2L), view.ids);
    }

    @Test
    public void missingSessionDataOrSignInClearsTheRecords() throws Exception {
        pending(1001L, "image");
        // Missing session data gets its own toast, and the pending rows are still deleted.
        AppEnvironment.INSTANCE.getSession().setData(null);
        upload(null, true, false);
        assertEquals(Collections.singletonList("数据获取失败，请返回重试"), view.toasts);
        assertEquals(0, recordsLeft());

        view.toasts.clear();
        view.agentMember = member();
        pending(2001L, "member image");
        AppEnvironment.INSTANCE.getSession().setUserInfo(null);
        upload(null, true, false);
        assertEquals(Collections.singletonList("您的登录信息失效，请返回重试"), view.toasts);
        assertEquals(0, recordsLeft());

        view.toasts.clear();
        view.agentMember = null;
        // No rows are pending now, yet the missing user is still reported and nothing reaches the
        // server.
        upload(null, true, false);
        assertEquals(Collections.singletonList("您的登录信息失效，请返回重试"), view.toasts);
        assertTrue(server.collects.isEmpty());
    }

    @Test
    public void failedUploadsClearTheRecordsWithTheirToast() throws Exception {
        // An empty image makes the stub's upload refuse with 文件为空, and the presenter shows its own
        // generic toast instead.
        pending(1001L, "");
        upload(null, true, false);
        assertEquals(Collections.singletonList("上传失败，请重试"), view.toasts);
        assertEquals(0, recordsLeft());

        view.toasts.clear();
        pending(1001L, "image");
        // With the server gone, the toast is the connection error's own message.
        server.stop();
        upload(null, true, false);
        assertTrue(view.toasts.get(0), view.toasts.get(0).startsWith("Failed to connect"));
        assertEquals(0, recordsLeft());
    }

    @Test
    public void refusedRecordShowsTheServersMessage() throws Exception {
        // File uploads succeed, but every other call is refused with resultCode 1, which shows the
        // record's refusal message reaching the toast unchanged.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("/file/upload")
                    ? "{\"url\":\"http://127.0.0.1/a.jpg\"}"
                    : "{\"resultCode\":1,\"message\":\"采集记录重复\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        AppEnvironment.INSTANCE.current().setBaseUrl("http://127.0.0.1:" + refusing.getAddress().getPort());
        pending(1001L, "image");
        upload(null, true, false);
        refusing.stop(0);
        assertEquals(Collections.singletonList("采集记录重复"), view.toasts);
        assertEquals(0, recordsLeft());
    }
}
