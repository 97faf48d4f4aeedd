/*
 * Wizard page for the QR scan step: createFragment passes the given Bundle to
 * AddBikeFragmentPageScanQR.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPageScanQR;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPageScanQR extends WizardPage<AddBikeFragmentPageScanQR> {
	@Override
	public AddBikeFragmentPageScanQR createFragment(Bundle params) {
		return AddBikeFragmentPageScanQR.newInstance(params);
	}
}
