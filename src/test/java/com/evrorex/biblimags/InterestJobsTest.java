/*
 * Tests the interests picker MyInterestPopUp: setup resets the install, waits for the splash
 * screen's next start, and signs Alice in. openPicker then builds the picker visible, waits for
 * its grid and lays it out so that rows can be tapped by adapter position. The tests compare four
 * picks with three, checking the label text, whether Continue closes the picker, the result code
 * and the saved mag_orderid preference.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MyInterestPopUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16 interests picker: MyInterestPopUp with CategoryGridFragment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterestJobsTest {

    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash screen's first start so the install is seeded before sign-in.
        assertNotNull(TestBackend.nextStarted(splash, 15000));
        IssueJobsTest.signIn();
    }

    /**
     * Polls up to 15000 ms for a non-empty grid, then lays it out at 1080 by 1920 px, since
     * holders exist only after layout.
     */
    static MyInterestPopUp openPicker() {
        MyInterestPopUp picker = Robolectric.buildActivity(MyInterestPopUp.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInterestPopUp.class)).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.my_recycler_view);
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 15000));
        IssueJobsTest.layout(grid);
        return picker;
    }

    /**
     * Each position must have a bound holder after layout, because
     * findViewHolderForAdapterPosition gives null for rows outside it.
     */
    static void tap(MyInterestPopUp picker, int... positions) {
        RecyclerView grid = picker.findViewById(R.id.my_recycler_view);
        for (int p : positions) {
            grid.findViewHolderForAdapterPosition(p).itemView.performClick();
        }
    }

    static String label(MyInterestPopUp picker) {
        return ((TextView) picker.findViewById(R.id.mTxtLabel)).getText().toString();
    }

    @Test
    public void fourInterestsAreSavedAndThePickerClosesWith115() {
        MyInterestPopUp picker = openPicker();
        // Seven interests are served; tapping positions 0 to 3 stores ids "1,2,3,4" in that order,
        // and the label switches to the first-time text.
        assertEquals(7, ((RecyclerView) picker.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        tap(picker, 0, 1, 2, 3);
        assertEquals(picker.getString(R.string.myintrest_first_time), label(picker));
        picker.findViewById(R.id.continueBtn).performClick();
        // Continue finishes the picker once the save completes, polled for up to 10000 ms, and the
        // result code is 115.
        assertTrue(TestBackend.waitFor(picker::isFinishing, 10000));
        assertEquals(115, shadowOf(picker).getResultCode());
        assertEquals("1,2,3,4", PreferenceHelper.getInstance(picker).getString("mag_orderid"));
    }

    @Test
    public void fewerThanFourAreRefusedAndBackUndoesThemWith118() {
        MyInterestPopUp picker = openPicker();
        tap(picker, 0, 1, 2);
        assertEquals(picker.getString(R.string.select_at_least_4_interests_to_continue_), label(picker));
        picker.findViewById(R.id.continueBtn).performClick();
        // The condition never holds, so this is a fixed 3000 ms wait, after which the picker must
        // still be open.
        TestBackend.waitFor(() -> false, 3000);
        assertFalse(picker.isFinishing());
        // Back returns 118 and leaves mag_orderid empty, so the three picks are dropped.
        picker.onBackPressed();
        assertEquals(118, shadowOf(picker).getResultCode());
        assertEquals("", PreferenceHelper.getInstance(picker).getString("mag_orderid"));
    }
}
