/*
 * Wizard page that builds its screen when asked: createFragment passes the given Bundle to
 * AddBikeFragmentPage4.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage4;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPage4 extends WizardPage<AddBikeFragmentPage4> {
	@Override
	public AddBikeFragmentPage4 createFragment(Bundle params) {
		return AddBikeFragmentPage4.newInstance(params);
	}
}
