/*
 * Wizard page that builds its screen when asked: createFragment passes the given Bundle to
 * AddBikeFragmentPage5.newInstance and returns the fragment made from it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.pages;

import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike.AddBikeFragmentPage5;
import com.talnoria.esocialbike.mobileapp.viewmodel.wizard.WizardPage;

public class AddBikeWizardPage5 extends WizardPage<AddBikeFragmentPage5> {
	@Override
	public AddBikeFragmentPage5 createFragment(Bundle params) {
		return AddBikeFragmentPage5.newInstance(params);
	}
}
