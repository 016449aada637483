/*
 * Callback contract for background tasks, implemented by TransportOnTaskCompleted.
 */
package com.garrero.amandinepatisseriecafe.util;

/** Outcome of a background task; onComplete runs after either onSuccess or onFail. */
public interface OnTaskCompleted {
    void onSuccess();

    void onFail(FailureReason reason);

    void onComplete();
}
