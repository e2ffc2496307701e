// Stand-in for DBFlow 3's FlowContentObserver; nothing registers for change notifications, so both calls do nothing.
package com.raizlabs.android.dbflow.runtime;

public class FlowContentObserver {

    public void beginTransaction() {
    }

    public void endTransactionAndNotify() {
    }
}
