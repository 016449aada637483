/*
 * Holds the code and the two new-password entries the forgot-password form gathers; no checking
 * happens here.
 */
package com.garrero.amandinepatisseriecafe.model;

/** What the forgot-password form collects. */
public class ForgotPassword {

    /**
     * No initial values: each getter returns null until its setter runs, unlike the empty-string
     * defaults of the user models.
     */
    private String passwordCode;
    private String newPassword;
    private String confirmPassword;

    public void setPasswordCode(String passwordCode) {
        this.passwordCode = passwordCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getPasswordCode() {
        return passwordCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
