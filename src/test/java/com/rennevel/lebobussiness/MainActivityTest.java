/*
 * Logs in through ServerTest and checks MainActivity's bottom navigation. There are three tabs,
 * the coupon fragment shows first, and selecting tab 1 or 2 shows the statistics fragment or
 * MyFragment while the previous one is hidden.
 */
package com.rennevel.lebobussiness;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ServerTest {

    /**
     * Switching tabs keeps fragments added and only hides them, so shown means added and not
     * hidden. An unknown tag gives null, and this throws instead of returning false.
     */
    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void startsOnTheCouponTabAndSwitchesTabs() {
        MainActivity main = logInToMain();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        assertEquals(3, ((ViewGroup) bar.findViewById(R.id.bottom_navigation_bar_item_container)).getChildCount());
        assertTrue(shown(main, "CouponFragment"));
        assertFalse(shown(main, "StatisticsFragment"));

        bar.selectTab(1);
        // The tab switch is not applied within selectTab, so the test polls until the new fragment
        // shows.
        waitFor(() -> shown(main, "StatisticsFragment"));
        assertFalse(shown(main, "CouponFragment"));

        bar.selectTab(2);
        waitFor(() -> shown(main, "MyFragment"));
        assertFalse(shown(main, "StatisticsFragment"));
    }
}
