/*
 * A dialog fragment that cannot be cancelled, has no title and has a transparent window. Its only
 * content is a LoadingWheel, which starts rotating when the dialog is shown and fades out on
 * dismiss. It also keeps a Trace passed in through _nr_setTrace. onStart and onStop report to the
 * monitoring agent's ApplicationStateMonitor.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;

import com.garrero.amandinepatisseriecafe.view.customdraw.LoadingWheel;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class LoadingDialog extends DialogFragment implements TraceFieldInterface {

    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built directly rather than from a layout. Removing the title and clearing the background
        // leaves only the wheel visible.
        Dialog alert = new Dialog(getActivity());

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Animating the loading wheel
        final LoadingWheel loadingWheel = new LoadingWheel(getActivity().getApplicationContext());
        alert.setContentView(loadingWheel);

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The rotation starts on show, once the wheel is in a visible window.
                loadingWheel.rotate();
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 200L is the fade duration passed to fadeOut when the dialog goes away.
                loadingWheel.fadeOut(200L, null);
            }
        });

        // swallow all keys so the dialog cannot be dismissed
        alert.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });


        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment's start and stop are reported to the monitor as activity start and stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
