package com.syvorix.fast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.syvorix.fast.ui.ResultItemView;

import java.util.List;

import org.junit.Test;

/**
 * The README's example, not part of the default test run (its name does not end in Test):
 * Robolectric starts the app as Android would, with a few installed apps, types -Dquery=... into
 * the search field and prints the tiles; with -Dlaunch=N it taps tile N and prints the intent that
 * started.
 */
public class SearchExample extends FastTestBase {

    @Test
    public void run() {
        installApp("com.example.maps", "Maps", 0xFF2E7D32);
        installApp("com.example.gmaps", "Google Maps", 0xFF1565C0);
        installApp("com.example.notes", "Notes", 0xFFF9A825);
        installApp("com.example.camera", "Camera", 0xFF6A1B9A);
        final FastActivity activity = startSearch();
        searchField(activity).setText(System.getProperty("query", ""));
        // let the search, the row and the icon loads finish
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("query \"" + searchField(activity).getText() + "\", hint \"" + searchField(activity).getHint() + "\"");
        final List<ResultItemView> tiles = tiles(activity);
        for (int i = 0; i < tiles.size(); i++) {
            final Drawable icon = shown(tiles.get(i).imageView);
            final boolean loaded = icon != null && !(icon instanceof ColorDrawable && ((ColorDrawable) icon).getColor() == 0);
            System.out.println("tile " + i + ": " + tiles.get(i).labelView.getText() + (loaded ? " (icon loaded)" : " (no icon)"));
        }
        final String launch = System.getProperty("launch");
        if (launch != null) {
            tiles.get(Integer.parseInt(launch)).performClick();
            final Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("tapping tile " + launch + " started " + started + (started.getExtras() != null ? " extras " + started.getExtras() : ""));
        }
    }
}
