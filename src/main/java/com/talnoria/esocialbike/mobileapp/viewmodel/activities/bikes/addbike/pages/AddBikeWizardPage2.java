/*
 * Wizard page that builds its screen when asked: createFragment passes the given Bundle to
 * AddBikeFragmentPage2.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage2;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPage2 extends WizardPage<AddBikeFragmentPage2> {
	@Override
	public AddBikeFragmentPage2 createFragment(Bundle params) {
		return AddBikeFragmentPage2.newInstance(params);
	}
}
