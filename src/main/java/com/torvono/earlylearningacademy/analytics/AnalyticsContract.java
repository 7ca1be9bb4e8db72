/*
 * Names the database table and columns that hold stored analytics events. The outer class only
 * carries constants and cannot be instantiated, and EventTable inherits the _ID and _COUNT column
 * names from BaseColumns.
 */
package com.torvono.earlylearningacademy.analytics;

import android.provider.BaseColumns;

/** DTO definition of stored analytics events */
public final class AnalyticsContract {

    private AnalyticsContract() {
        // force non-instantiability
    }

    /** analytics events table */
    public static abstract class EventTable implements BaseColumns {
        public static final String NAME = "event";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_MASTER_ACC_USER_ID = "master_acc_user_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_DESCRIPTOR = "descriptor";
        public static final String COLUMN_CONTEXT_DATA = "context_data";
    }

}
