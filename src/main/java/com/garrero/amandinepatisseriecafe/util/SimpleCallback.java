/*
 * A no-argument callback, used for blur completion and dialog dismissal.
 */
package com.garrero.amandinepatisseriecafe.util;

public interface SimpleCallback {
    void call();
}
