/*
 * An empty holder: its constructor takes a Context and keeps nothing.
 */
package com.calvatix.dolphin.module_route.database.dao;

import android.content.Context;

/**
 * The agent's local store. The agency screen only opens it.
 */
public class AgentDatabase {
    public AgentDatabase(Context context) {
    }
}
