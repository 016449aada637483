/*
 * Lists why a server call failed; these values are passed to onFail and mapped to dialogs.
 */
package com.garrero.amandinepatisseriecafe.util;

/** Why a server call failed. */
public enum FailureReason {
    NETWORK_CONNECTION_FAILED, SERVER_SIDE_VALIDATION_ERROR, SESSION_TIMEOUT, LOGIN_FAILED, SERVER_ERROR
}
