/*
 * Reaches the tutorial chooser from the login screen's help icon and checks that each of two rows
 * opens TutorialActivity with its own slides. setUp starts the BackendServer, grants permissions,
 * builds the login screen, clicks help inside its content_frame and launches the chooser from the
 * intent it started. open clicks a row, checks that the next intent targets TutorialActivity,
 * launches it and waits until its ViewPager holds two pages.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.AccountJobsSupport;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorials chosen from the welcome page's help (its help icon). */
@RunWith(RobolectricTestRunner.class)
public class ChooseTutorialActivityTest {

    private ChooseTutorialActivity choose;

    @Before
    public void setUp() {
        AppTestSupport.server();
        AccountJobsSupport.grantPermissions();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        AccountJobsSupport.click(login.findViewById(R.id.content_frame), R.id.help);
        choose = AppTestSupport.launch(AppTestSupport.nextStarted(login));
    }

    private TutorialActivity open(int row) {
        // Rows are looked up from the decor view, so the click finds them wherever they sit in the
        // layout.
        AccountJobsSupport.click(choose.getWindow().getDecorView(), row);
        Intent intent = AppTestSupport.nextStarted(choose);
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = AppTestSupport.launch(intent);
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        // Texts are read only after the pager's adapter reports two pages, so a test never checks
        // a pager that is still empty.
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
        return tutorial;
    }

    @Test
    public void discoverTheAppShowsItsSlides() {
        assertTrue(AppTestSupport.texts(open(R.id.discover_app)).contains("The home screen"));
    }

    @Test
    public void addABikeShowsItsSlides() {
        assertTrue(AppTestSupport.texts(open(R.id.add_bike_tutorial)).contains("Switch the bike on"));
    }
}
