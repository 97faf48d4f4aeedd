package com.talnoria.esocialbike.mobileapp.viewmodel.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear sequence of pages shown one at a time in a container of the host activity. Moving
 * forward builds the next page from the bundle it is given; moving back rebuilds the previous page
 * from the bundle it was first shown with. Leaving the first page backwards, or finishing, ends
 * the host activity (RESULT_CANCELED and RESULT_OK respectively).
 */
public class Wizard {

    private final Activity activity;
    private final int containerId;
    private final List<WizardPage<? extends Fragment>> pages;
    /**
     * Bundle each visited page was shown with, indexed like pages.
     */
    private final List<Bundle> pageParams = new ArrayList<>();
    /**
     * Indexes of the visited pages, the current one last, so going back skips the pages that were
     * jumped over with navigateForward.
     */
    private final List<Integer> history = new ArrayList<>();
    private boolean confirmationDialogOpen;

    public Wizard(Activity activity, int containerId, List<WizardPage<? extends Fragment>> pages) {
        this.activity = activity;
        this.containerId = containerId;
        this.pages = pages;
        for (int i = 0; i < pages.size(); i++) {
            pageParams.add(null);
        }
    }

    /**
     * Shows the first page with the given parameters.
     */
    public void start(Bundle params) {
        history.clear();
        showPage(0, params);
    }

    public void navigateNext(Bundle params) {
        navigateForward(params, 1);
    }

    /**
     * Moves the given number of pages forward from the current one, skipping the pages in between.
     * A move past the last page finishes the wizard.
     */
    public void navigateForward(Bundle params, int steps) {
        int target = getCurrentIndex() + steps;
        if (target >= pages.size()) {
            finishWizard();
        } else {
            showPage(target, params);
        }
    }

    /**
     * Goes back to the page visited before the current one. On the first page it cancels the
     * wizard.
     */
    public void navigatePrevious() {
        if (history.size() <= 1) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        history.remove(history.size() - 1);
        int previous = history.remove(history.size() - 1);
        showPage(previous, pageParams.get(previous));
    }

    /**
     * Back to the first page, with the parameters it was first shown with.
     */
    public void returnToFirst() {
        history.clear();
        showPage(0, pageParams.get(0));
    }

    public void finishWizard() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Set while a confirmation sheet of the last step is showing; the host ignores the back key
     * meanwhile.
     */
    public void setConfirmationDialogOpen(boolean confirmationDialogOpen) {
        this.confirmationDialogOpen = confirmationDialogOpen;
    }

    public boolean isConfirmationDialogOpen() {
        return confirmationDialogOpen;
    }

    private int getCurrentIndex() {
        return history.isEmpty() ? -1 : history.get(history.size() - 1);
    }

    private void showPage(int index, Bundle params) {
        // Nothing is committed once the host is going away, since the transaction would be lost.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        pageParams.set(index, params);
        history.add(index);
        Fragment fragment = pages.get(index).createFragment(params);
        activity.getFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
