/*
 * Lets a screen receive loaded agent info and messages, and supply its context.
 */
package com.calvatix.socialsecurity.xiajin.app.view;

import android.content.Context;

import com.calvatix.socialsecurity.xiajin.app.bean.AgentInfo;

public interface AgencyView {
    void onAgentInfoLoaded(AgentInfo agentInfo);

    void showMessage(String message);

    Context getContext();
}
