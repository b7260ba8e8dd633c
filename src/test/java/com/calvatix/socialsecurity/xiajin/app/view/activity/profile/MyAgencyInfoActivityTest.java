/*
 * Tests the agent's info screen under Robolectric against a local StubServer whose address becomes
 * the module's base URL. Each test starts a server, signs in with a token and opens the screen. It
 * then waits until the member list has an adapter or a dialog has appeared. The tests check the
 * counts row, the two tabs, search, a refused token, an unreachable server and the up arrow.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.profile;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatix.socialsecurity.taian.R;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity_recognize.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.StubServer;
import support.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyAgencyInfoActivityTest {
    /**
     * Expected rows of the first tab: name, id number and status joined by spaces. The third
     * member's name is empty, so that row begins with a space.
     */
    private static final List<String> MEMBERS = Arrays.asList("李强 370902195001011234 已认证",
            "赵敏 370911195203034321 未认证", " 370921195305051111 已认证");
    /**
     * Expected rows of the second tab; 李强 is in both lists, which lets the search test find him on
     * this tab by id number.
     */
    private static final List<String> PAID = Arrays.asList("李强 370902195001011234 已缴",
            "孙丽 370921196005056789 已缴");

    private StubServer server;
    private MyAgencyInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = StubServer.start(0);
        // Set before the screen opens, so its requests reach this server.
        AppEnvironment.INSTANCE.current().setBaseUrl(server.url());
        AppSession.getInstance().setToken("token-1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(MyAgencyInfoActivity.class).setup().get();
        // A load ends either with rows bound or with an error dialog, so the wait covers both.
        Ui.await(() -> list().getAdapter() != null || ShadowDialog.getLatestDialog() != null);
    }

    private RecyclerView list() {
        return activity.findViewById(com.calvatix.socialsecurity.xiajin.app.R.id.target_above_21);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Five texts in display order: the current tab's count, the other tab's count, a figure that
     * stays 420.5 on both tabs, the current tab's label, and the other tab's label.
     */
    private List<String> counts() {
        return Arrays.asList(text(R.id.recognize_target_action_authenticate_others),
                text(R.id.replace_id_number), text(R.id.reset_action_forget_password),
                text(R.id.rela_social_card_container), text(R.id.reset_origin_phone));
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.reset_input_captcha);
    }

    /**
     * Only sets the text; the checks in the tests show the list refilters on the edit itself.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.reset_action_confirm)).setText(text);
    }

    @Test
    public void openingShowsTheAgentsCountsTabsAndMembers() throws Exception {
        open();
        // Counts 3 and 2 equal the sizes of MEMBERS and PAID.
        assertEquals(Arrays.asList("3", "2", "420.5", "人认证", "帮缴费(人)"), counts());
        assertEquals(2, tabs().getTabCount());
        assertEquals("帮认证", tabs().getTabAt(0).getText());
        assertEquals("帮缴费", tabs().getTabAt(1).getText());
        assertEquals(MEMBERS, Ui.rows(list()));
    }

    @Test
    public void tabsSwapCountsLabelsAndRows() throws Exception {
        open();
        tabs().getTabAt(1).select();
        // Selecting the second tab swaps the first two counts and switches both labels while 420.5
        // stays; selecting the first tab restores everything.
        assertEquals(Arrays.asList("2", "3", "420.5", "人缴费", "帮认证(人)"), counts());
        assertEquals(PAID, Ui.rows(list()));
        tabs().getTabAt(0).select();
        assertEquals(Arrays.asList("3", "2", "420.5", "人认证", "帮缴费(人)"), counts());
        assertEquals(MEMBERS, Ui.rows(list()));
    }

    @Test
    public void searchKeepsExactNameOrIdNumberMatches() throws Exception {
        open();
        // 赵敏 keeps one row while 赵 alone keeps none, so a row is kept only when the text equals a
        // whole name or id number.
        search("赵敏");
        assertEquals(Collections.singletonList(MEMBERS.get(1)), Ui.rows(list()));
        search("370921195305051111");
        assertEquals(Collections.singletonList(MEMBERS.get(2)), Ui.rows(list()));
        search("赵");
        assertEquals(Collections.emptyList(), Ui.rows(list()));
        search("");
        assertEquals(MEMBERS, Ui.rows(list()));

        tabs().getTabAt(1).select();
        search("孙丽");
        assertEquals(Collections.singletonList(PAID.get(1)), Ui.rows(list()));
        search("");
        assertEquals(PAID, Ui.rows(list()));
        search("370902195001011234");
        // Removing the adapter first shows that the button click binds a new one, filtered by the
        // typed id number down to 李强's single PAID row.
        list().setAdapter(null);
        activity.findViewById(com.calvatix.socialsecurity.xiajin.app.R.id.pull_refresh).performClick();
        assertEquals(Collections.singletonList(PAID.get(0)), Ui.rows(list()));
    }

    @Test
    public void searchButtonFiltersMembersOnTheFirstTab() throws Exception {
        open();
        search("李强");
        list().setAdapter(null);
        activity.findViewById(com.calvatix.socialsecurity.xiajin.app.R.id.pull_refresh).performClick();
        assertEquals(Collections.singletonList(MEMBERS.get(0)), Ui.rows(list()));
    }

    @Test
    public void refusedTokenShowsTheServersMessageInADialog() throws Exception {
        // A token the stub refuses; the dialog text must be the server's own message.
        AppSession.getInstance().setToken("token-unknown");
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.await(() -> !dialog.isShowing());
        // After dismissal nothing is bound, so a refused load leaves the list empty.
        assertNull(list().getAdapter());
    }

    @Test
    public void unreachableServerShowsTheErrorsMessage() throws Exception {
        // Stopping the server before open makes the connection fail. Only a phrase of the error
        // text is checked, since the rest varies.
        server.stop();
        open();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
        assertTrue(message, message.contains("Failed to connect"));
    }

    @Test
    public void titleBarBackClosesTheScreen() throws Exception {
        open();
        // A menu item with the home id reaches BaseActivity's handler as the up arrow does, and
        // the screen's listener finishes it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
