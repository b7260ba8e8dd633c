/*
 * Shows an agent's assistance totals and a list of the people helped, split between an
 * authentication tab and a payment tab, with an exact-match search box. onCreate binds the views
 * and asks the presenter for the agent info. The AgencyView callback onAgentInfoLoaded stores it,
 * fills the three totals, then builds the list, the two tabs and their listener. Selecting a tab
 * clears the search box, relabels and reorders the totals, and shows either the authenticated
 * members or the pay records turned into member rows. Each show method points the search button at
 * its own filter and adds one more text watcher to the shared box.
 */
package com.calvatix.socialsecurity.xiajin.app.view.activity.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.calvatix.dolphin.module_route.database.dao.AgentDatabase;
import com.calvatix.dolphin.module_route.database.dao.PayDatabase;
import com.calvatix.socialsecurity.module_common.bean.AgentMember;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogListener;
import com.calvatix.socialsecurity.xiajin.app.R;
import com.calvatix.socialsecurity.xiajin.app.adapter.MemberAdapter;
import com.calvatix.socialsecurity.xiajin.app.bean.AgentInfo;
import com.calvatix.socialsecurity.xiajin.app.bean.PayRecord;
import com.calvatix.socialsecurity.xiajin.app.presenter.AgencyPresenter;
import com.calvatix.socialsecurity.xiajin.app.util.ActivityHelper;
import com.calvatix.socialsecurity.xiajin.app.view.AgencyView;
import com.calvatix.socialsecurity.xiajin.app.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Implements AgencyView, so the presenter created below reports back through onAgentInfoLoaded and
 * showMessage on this activity.
 */
public class MyAgencyInfoActivity extends BaseActivity implements AgencyView {
    @Nullable
    @BindView(R.id.pull_refresh)
    BootstrapButton actionSearchMember;

    @Nullable
    @BindView(R.id.target_above_21)
    RecyclerView agencyListView;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.recognize_target_action_authenticate_others)
    AppCompatTextView agencyAuthSum;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.replace_id_number)
    AppCompatTextView agencyPayMemberSum;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.reset_action_forget_password)
    AppCompatTextView agencyPayMoneySum;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.recognize_target_action_authenticate_self)
    AppCompatTextView agencySumHintText;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.rela_social_card_container)
    AppCompatTextView circleTypeText;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.reset_origin_phone)
    AppCompatTextView midTypeText;

    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.reset_input_captcha)
    TabLayout agencyTypeTab;

    /**
     * Search box shared by both tabs; both filter methods read its text, and every watcher added
     * to it runs on each edit.
     */
    @Nullable
    @BindView(com.calvatix.socialsecurity.taian.R.id.reset_action_confirm)
    EditText memberSearch;

    /**
     * Built with this during field initialisation, before onCreate; no loading starts until
     * onCreate calls loadAgentInfo.
     */
    private AgencyPresenter presenter = new AgencyPresenter(this);
    /**
     * Null until onAgentInfoLoaded; updateSummary, setupViews and the tab listener all dereference
     * it, so none of them may run earlier.
     */
    private AgentInfo agentInfo;

    private AgentDatabase agentDatabase;
    private PayDatabase payDatabase;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_agency);
        ButterKnife.bind(this);

        agentDatabase = new AgentDatabase(this);
        payDatabase = new PayDatabase(this);

        initToolbar("我帮办的", true, false);
        setOnBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        // Until the presenter answers, the totals and list stay unset; everything else is wired up
        // from onAgentInfoLoaded.
        presenter.loadAgentInfo();
    }

    /**
     * Writes the authentication count, payment count and payment total as plain String.valueOf
     * text, then builds the list and tabs. The money total is never changed again by the tabs.
     */
    private void updateSummary() {
        agencyAuthSum.setText(String.valueOf(agentInfo.getAuthNumber()));

        agencyPayMemberSum.setText(String.valueOf(agentInfo.getPayNumber()));

        agencyPayMoneySum.setText(String.valueOf(agentInfo.getPayMoney()));
        setupViews();
    }

    /**
     * Configures the RecyclerView, adds the two tabs and their listener, and shows the
     * authentication list first. The two lists are read once here and captured by the listener, so
     * later tab switches reuse these same lists.
     */
    private void setupViews() {
        agencyListView.setLayoutManager(new LinearLayoutManager(this));
        agencyListView.setHasFixedSize(false);
        agencyListView.setItemAnimator(new DefaultItemAnimator());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agencyListView.setNestedScrollingEnabled(false);
        }

        final ArrayList<PayRecord> payRecords = agentInfo.getAgentPayInfoEntityList();
        final ArrayList<AgentMember> authMembers = agentInfo.getAuthInfoEntityList();

        // The listener is registered only after both tabs exist, so adding them does not reach it;
        // the first tab's list is therefore shown explicitly at the end of this method.
        agencyTypeTab.addTab(agencyTypeTab.newTab().setText("帮认证"));
        agencyTypeTab.addTab(agencyTypeTab.newTab().setText("帮缴费"));
        agencyTypeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // Clearing the text runs every registered watcher with empty input, which shows
                // each watcher's full list; the case below then sets this tab's list.
                memberSearch.setText(null);
                switch (tab.getPosition()) {
                    case 0:
                        agencyAuthSum.setText(String.valueOf(agentInfo.getAuthNumber()));

                        agencyPayMemberSum.setText(String.valueOf(agentInfo.getPayNumber()));

                        circleTypeText.setText("人认证");
                        midTypeText.setText("帮缴费(人)");
                        showAgentMembers(authMembers);

                        break;
                    case 1:
                        // On the pay tab the two counts swap places
                        agencyAuthSum.setText(String.valueOf(agentInfo.getPayNumber()));

                        agencyPayMemberSum.setText(String.valueOf(agentInfo.getAuthNumber()));

                        circleTypeText.setText("人缴费");
                        midTypeText.setText("帮认证(人)");
                        showPayRecords(payRecords);
                        break;
                    default:
                        break;
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Initial content matches the first tab, which is the one selected after the tabs are
        // added.
        showAgentMembers(authMembers);
    }

    /**
     * Converts each PayRecord into an AgentMember row carrying its ID number and name, so the same
     * MemberAdapter can show both tabs. It then rewires the search button and adds a watcher that
     * filters these pay records.
     */
    private void showPayRecords(ArrayList<PayRecord> payRecords) {

        ArrayList<AgentMember> agentMembers = new ArrayList<>();
        for (PayRecord payRecord : payRecords) {
            AgentMember agentMember = new AgentMember();
            agentMember.setIdNumber(payRecord.getIdNumber());
            agentMember.setUserName(payRecord.getUserName());
            // Every converted row gets the same fixed status and dbType "0". filterPayRecords
            // builds its rows the same way, so any change here must be mirrored there.
            agentMember.setAuthStatus("已缴");
            agentMember.setDbType("0");
            agentMembers.add(agentMember);
        }
        MemberAdapter memberAdapter = new MemberAdapter(this, agentMembers, true) {
            @Override public void onMemberClick(AgentMember member) {

            }
        };
        agencyListView.setAdapter(memberAdapter);

        // A View holds one click listener, so this replaces whatever the other tab set; the button
        // always filters the list shown last.
        actionSearchMember.setOnClickListener(view -> {
            filterPayRecords(payRecords);
            ActivityHelper.hideKeyboard(this);
        });

        // Added on top of any earlier watchers rather than replacing them, so each edit also runs
        // the filters registered by earlier show calls.
        memberSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                filterPayRecords(payRecords);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Matches only on exact, whole equality of the user name or the ID number. Partial text
     * matches nothing. Because && binds tighter than ||, each field is checked for emptiness
     * before equals. A record with an empty name still matches on its ID number. When the search
     * box is empty, every record is shown again.
     */
    private void filterPayRecords(final ArrayList<PayRecord> payRecords) {
        if (!TextUtils.isEmpty(memberSearch.getText())) {
            String memberInfo = memberSearch.getText().toString();
            ArrayList<AgentMember> tempPayMember = new ArrayList<>();
            for (PayRecord payRecord : payRecords) {
                // Example: with "123" in the box, a record whose ID number is "123" matches, while
                // one with "1234" does not.
                if (!TextUtils.isEmpty(payRecord.getUserName()) && payRecord.getUserName().equals(memberInfo)
                    || !TextUtils.isEmpty(payRecord.getIdNumber()) && payRecord.getIdNumber().equals(memberInfo)) {
                    AgentMember agentMember = new AgentMember();
                    agentMember.setIdNumber(payRecord.getIdNumber());
                    agentMember.setUserName(payRecord.getUserName());
                    agentMember.setAuthStatus("已缴");
                    agentMember.setDbType("0");
                    tempPayMember.add(agentMember);
                }
            }
            MemberAdapter memberAdapter = new MemberAdapter(this, tempPayMember, true) {
                @Override public void onMemberClick(AgentMember member) {

                }
            };
            agencyListView.setAdapter(memberAdapter);
        } else {
            // An empty box rebuilds the full list with the same conversion as showPayRecords,
            // creating fresh AgentMember objects on every call.
            ArrayList<AgentMember> allPayMembers = new ArrayList<>();
            for (PayRecord payRecord : payRecords) {
                AgentMember agentMember = new AgentMember();
                agentMember.setIdNumber(payRecord.getIdNumber());
                agentMember.setUserName(payRecord.getUserName());
                agentMember.setAuthStatus("已缴");
                agentMember.setDbType("0");
                allPayMembers.add(agentMember);
            }
            agencyListView.setAdapter(new MemberAdapter(this, allPayMembers, true) {
                @Override public void onMemberClick(AgentMember member) {

                }
            });
        }
    }

    /**
     * Shows the authenticated members as they are and wires the search button and a new text
     * watcher to filter this same list.
     */
    private void showAgentMembers(final ArrayList<AgentMember> agentMembers) {
        MemberAdapter memberAdapter = new MemberAdapter(this, agentMembers, true) {
            @Override public void onMemberClick(AgentMember member) {

            }
        };
        memberAdapter.setMemberListener(member -> {
        });
        agencyListView.setAdapter(memberAdapter);

        actionSearchMember.setOnClickListener(view -> {
            filterAgentMembers(agentMembers);
            ActivityHelper.hideKeyboard(this);
        });

        memberSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                filterAgentMembers(agentMembers);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Uses the same whole-string match on user name or ID number as filterPayRecords. Matches are
     * the original AgentMember objects, not copies. With an empty box, the adapter receives the
     * passed list itself.
     */
    final void filterAgentMembers(final ArrayList<AgentMember> agentMembers) {
        if (!TextUtils.isEmpty(memberSearch.getText())) {
            String memberInfo = memberSearch.getText().toString();
            ArrayList<AgentMember> tempAgentMembers = new ArrayList<>();
            for (AgentMember agentMember : agentMembers) {
                if (!TextUtils.isEmpty(agentMember.getUserName()) && agentMember.getUserName().equals(memberInfo)
                    || !TextUtils.isEmpty(agentMember.getIdNumber()) && agentMember.getIdNumber().equals(memberInfo)) {
                    tempAgentMembers.add(agentMember);
                }
            }
            // Each filter pass creates a new adapter rather than updating the existing one.
            MemberAdapter memberAdapter = new MemberAdapter(this, tempAgentMembers, true) {
                @Override public void onMemberClick(AgentMember member) {

                }
            };
            agencyListView.setAdapter(memberAdapter);
        } else {
            agencyListView.setAdapter(new MemberAdapter(this, agentMembers, true) {
                @Override public void onMemberClick(AgentMember member) {

                }
            });
        }
    }

    /**
     * Presenter callback: the info must be stored before updateSummary runs, because updateSummary
     * and everything it calls read the field.
     */
    @Override public void onAgentInfoLoaded(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
        updateSummary();
    }

    /**
     * One-button alert; the positive and negative callbacks both just dismiss it, so the message
     * is informational only.
     */
    @Override public void showMessage(String message) {
        DialogHelper.createAlertDialog(this, message, "知道了", new DialogListener() {
            @Override public void onPositive(DialogInterface dialogInterface, View view) {
                dialogInterface.dismiss();
            }

            @Override public void onNegative(DialogInterface dialogInterface, View view) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * The activity itself serves as the Context the view interface asks for.
     */
    @Override public Context getContext() {
        return this;
    }

}
