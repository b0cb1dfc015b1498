/*
 * Forwards process lifecycle events to AppOpenManager. Only ON_START is handled, by calling
 * onStart; calls flagged onAny are ignored, and when a logger is supplied the call runs only if
 * the logger approves "onStart" with call type 1.
 */
package com.jg.copypasteanytextonphoto;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
    }

}
