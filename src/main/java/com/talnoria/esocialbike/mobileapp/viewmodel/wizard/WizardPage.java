package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

import android.app.Fragment;
import android.os.Bundle;

/**
 * One step of a {@link Wizard}. It builds the fragment shown for the step from the parameters
 * handed over by the previous step.
 *
 * @param <F> the fragment of the step
 */
public abstract class WizardPage<F extends Fragment> {

    /**
     * @param params the bundle passed to navigateNext / navigateForward, or null for the first
     *               page
     */
    public abstract F createFragment(Bundle params);
}
