/*
 * Wizard page that builds its screen when asked: createFragment passes the given Bundle to
 * AddBikeFragmentPage1.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage1;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPage1 extends WizardPage<AddBikeFragmentPage1> {
	@Override
	public AddBikeFragmentPage1 createFragment(Bundle params) {
		return AddBikeFragmentPage1.newInstance(params);
	}
}
