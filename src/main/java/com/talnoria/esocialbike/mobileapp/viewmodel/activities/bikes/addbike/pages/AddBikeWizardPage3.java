/*
 * Wizard page that builds its screen when asked: createFragment passes the given Bundle to
 * AddBikeFragmentPage3.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage3;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPage3 extends WizardPage<AddBikeFragmentPage3> {
	@Override
	public AddBikeFragmentPage3 createFragment(Bundle params) {
		return AddBikeFragmentPage3.newInstance(params);
	}
}
