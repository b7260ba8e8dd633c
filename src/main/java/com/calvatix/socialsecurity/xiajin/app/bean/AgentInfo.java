/*
 * Holds the agent info the server returns: the count of authenticated members, the count of
 * payments, the paid total as a double, and the two lists behind those numbers. It has getters
 * only, and each list stays null when the answer lacks it.
 */
package com.calvatix.socialsecurity.xiajin.app.bean;

import com.calvatix.socialsecurity.module_common.bean.AgentMember;

import java.util.ArrayList;

/**
 * The signed-in agent's work: the members they helped authenticate, their pay records, and the
 * counts and money sum of those.
 */
public class AgentInfo {
    private int authNumber;
    private int payNumber;
    private double payMoney;
    private ArrayList<PayRecord> agentPayInfoEntityList;
    private ArrayList<AgentMember> authInfoEntityList;

    public int getAuthNumber() {
        return authNumber;
    }

    public int getPayNumber() {
        return payNumber;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public ArrayList<PayRecord> getAgentPayInfoEntityList() {
        return agentPayInfoEntityList;
    }

    public ArrayList<AgentMember> getAuthInfoEntityList() {
        return authInfoEntityList;
    }
}
