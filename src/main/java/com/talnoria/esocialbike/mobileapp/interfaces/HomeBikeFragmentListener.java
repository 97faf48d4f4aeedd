/*
 * Callbacks for the bike home screen that open related screens and the add-bike wizard, and update
 * the lock and antitheft status.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface HomeBikeFragmentListener {

    void onOpenSecurityActivity();

    void onOpenWarrantyInfoActivity();

    void onOpenAddBikeWizard();

    void setLockStatus(boolean isLocked);

    void setStatusAntitheft(String antitheftStatus);

    void onOpenDiagnosticActivity();

    void onOpenBikeInfoActivity();

}
