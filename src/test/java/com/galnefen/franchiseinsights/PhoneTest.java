/*
 * Checks the call screen reached from a profile's bottom menu. It shows the prospect's name and
 * number, its call button starts a dial intent, and closing it returns to the loaded profile.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnefen.franchiseinsights.Fragments.PhoneFragment;

import org.junit.Test;

/** The call screen. */
public class PhoneTest extends ProspectScreens {
    @Test
    public void callScreenShowsProspectAndOpensDialer() {
        signedIn();
        assertTrue(menu("2001", R.id.phoneBtn) instanceof PhoneFragment);
        assertEquals("Olivia Bennett", text(R.id.nameText));
        assertEquals("(512) 555-0111", text(R.id.phoneText));

        find(R.id.callBtn).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The shown "(512) 555-0111" becomes "tel:5125550111", with brackets, dash and space
        // removed.
        assertEquals("tel:5125550111", dial.getDataString());

        answersArrive();
        find(R.id.closeBtn).performClick();
        loaded();
    }
}
