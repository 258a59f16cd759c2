/*
 * Launches MainActivity and prints its toolbar title, the first-child text of its five cards and
 * the title of each visible drawer item, asserting nothing.
 */
package com.alpha.lte4h;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.alpha.lte4h.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, and prints what the main screen shows. Not part of
 * the test run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Drives the lifecycle step by step instead of setup(), and unlike the other tests it does
        // not idle the main looper afterwards.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Each card's label comes from its first child cast to TextView; a card whose first child
        // is another kind of view would throw ClassCastException.
        for (CardView card : new CardView[] {activity.cardNetwork, activity.cardBattery, activity.cardNotification, activity.cardUsage, activity.cardWifi}) {
            System.out.println("Card: " + ((TextView) card.getChildAt(0)).getText());
        }
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            // Hidden items are skipped, so the output lists only the drawer entries a user would
            // see.
            if (drawer.getItem(i).isVisible()) System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
    }
}
