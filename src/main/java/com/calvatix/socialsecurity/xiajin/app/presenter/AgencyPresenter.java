/*
 * Loads the signed-in agent's info for an AgencyView. The session token goes to AgentService, and
 * ResponseMapper turns the envelope into AgentInfo. HttpObserver then delivers the result on the
 * main thread to view.onAgentInfoLoaded.
 */
package com.calvatix.socialsecurity.xiajin.app.presenter;

import com.calvatix.socialsecurity.module_common.MessagesKt;
import com.calvatix.socialsecurity.xiajin.app.bean.AgentInfo;
import com.calvatix.socialsecurity.xiajin.app.core.AppSession;
import com.calvatix.socialsecurity.xiajin.app.network.HttpManager;
import com.calvatix.socialsecurity.xiajin.app.network.HttpObserver;
import com.calvatix.socialsecurity.xiajin.app.network.ResponseMapper;
import com.calvatix.socialsecurity.xiajin.app.view.AgencyView;

public class AgencyPresenter {
    private final AgencyView view;

    public AgencyPresenter(AgencyView view) {
        this.view = view;
    }

    /**
     * Asks the server for the signed-in agent's info. A failure goes to the view's showMessage.
     */
    public void loadAgentInfo() {
        // The token is read from AppSession at call time, so sign-in must have set it first; a
        // null token leaves the header out.
        HttpManager.subscribe(HttpManager.getInstance().getAgentService()
                .queryAgentInfo(AppSession.getInstance().getToken())
                .map(new ResponseMapper<>()), new HttpObserver<AgentInfo>(view.getContext(),
                view::onAgentInfoLoaded) {
            // This override replaces ResultObserver's print and toast, so every failure, including
            // a non-zero resultCode turned into an exception, reaches only the view.
            @Override public void onError(Throwable e) {
                view.showMessage(MessagesKt.showMessage(e));
            }
        });
    }
}
