/*
 * Tests when the home page launches the Google Play in-app review, using Play's FakeReviewManager
 * wrapped to count launches and a Robolectric shadow of ReviewManagerFactory that hands it out.
 * The review rule keeps its state in two shared preferences, APP_REVIEW_VERSION and
 * APP_REVIEW_COUNTER. The counter holds either a start count or, once a review was asked, the day
 * it was asked. The tests seed those values, open the home page or call checkAndAskForReview
 * directly, then read the counter and the launch count.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.talnoria.esocialbike.mobileapp.AppTestSupport;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeJobsSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.BackendServer;

/** The Play in-app review asked on the start the counting rule picks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainPageActivityTest.ShadowReviewManagerFactory.class)
public class MainPageActivityTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    /** Play's fake review manager, counting the review flows it launches. */
    static class CountingReviewManager extends FakeReviewManager {
        /**
         * Incremented before delegating, so the count includes each launch even if the fake's flow
         * does nothing visible.
         */
        int launched;

        CountingReviewManager(Context context) {
            super(context);
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            launched++;
            return super.launchReviewFlow(activity, reviewInfo);
        }
    }

    /** Play's review manager factory, handing out the test's review manager. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowReviewManagerFactory {
        /**
         * Static because the shadowed create is static; setUp replaces it per test before any
         * activity asks for it.
         */
        static ReviewManager manager;

        @Implementation
        protected static ReviewManager create(Context context) {
            return manager;
        }
    }

    private BackendServer server;
    private CountingReviewManager review;

    @Before
    public void setUp() {
        server = HomeJobsSupport.server();
        review = new CountingReviewManager(RuntimeEnvironment.getApplication());
        ShadowReviewManagerFactory.manager = review;
    }

    private static String counter() {
        // Returns the counter as stored, or null when none has been saved.
        return SharedPreferenceManager.get().getString("APP_REVIEW_COUNTER", null);
    }

    /**
     * Formats dd/MM/yyyy in the default locale, the same form the counter takes once a review is
     * asked, so the two can be compared.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void fifthStartOfTheVersionAsksForAReview() {
        String userId = HomeJobsSupport.riderWithPlusBike(server);
        SharedPreferenceManager.get().save("APP_REVIEW_VERSION", "1.5.1");
        // A stored count of 4 makes this start the fifth for version 1.5.1.
        SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", "4");

        HomeJobsSupport.openHome(userId);

        // Asking for a review replaces the count with today's date, and exactly one flow is
        // launched.
        AppTestSupport.waitFor(() -> day(System.currentTimeMillis()).equals(counter()));
        assertEquals(1, review.launched);
    }

    @Test
    public void startsAreCountedAndDatesSpacedByTheThirtyDayRule() {
        MainPageActivity home = HomeJobsSupport.openHome(HomeJobsSupport.riderWithPlusBike(server));
        // A fresh install's first start counts 1 and asks nothing.
        AppTestSupport.waitFor(() -> "1".equals(counter()));
        assertEquals(0, review.launched);

        SharedPreferenceManager.get().save("APP_REVIEW_VERSION", "1.4.0");
        // A different stored version, 1.4.0, with count 4 restarts counting: the counter becomes 1
        // and nothing launches.
        SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", "4");
        home.checkAndAskForReview();
        assertEquals("1", counter());

        // A review asked 10 days ago is within 30 days, so the date stays as it is and nothing
        // launches.
        String recent = day(System.currentTimeMillis() - 10 * DAY);
        SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", recent);
        home.checkAndAskForReview();
        AppTestSupport.waitFor(() -> true);
        assertEquals(recent, counter());
        assertEquals(0, review.launched);

        // 31 days ago is past 30: the review is asked and the counter becomes today's date.
        SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", day(System.currentTimeMillis() - 31 * DAY));
        home.checkAndAskForReview();
        AppTestSupport.waitFor(() -> day(System.currentTimeMillis()).equals(counter()));
        assertEquals(1, review.launched);

        // A counter that is neither a count nor a date is left as it is, and no further flow
        // launches.
        SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", "no date");
        home.checkAndAskForReview();
        assertTrue(review.launched == 1 && "no date".equals(counter()));
    }
}
