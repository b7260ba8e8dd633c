/*
 * An empty holder: its constructor takes a Context and keeps nothing.
 */
package com.calvatix.dolphin.module_route.database.dao;

import android.content.Context;

/**
 * The local store of payments. The agency screen only opens it.
 */
public class PayDatabase {
    public PayDatabase(Context context) {
    }
}
