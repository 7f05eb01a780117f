/*
 * Launches LoginActivity on a fixed 360x640dp xhdpi screen with native graphics so its drawn
 * window is a real picture. It checks that the disclaimer covers the invitation until it is
 * accepted, after which a new launch skips it.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: LoginActivity from the launcher, against the stand-in server. The README's start
 * command runs this class; it leaves a picture of the first screen in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {
    @Test
    public void launcherShowsInvitationUnderDisclaimerUntilAccepted() throws Exception {
        LoginActivity login = launch();
        waitFor(() -> true);
        assertTrue(shown(login.findViewById(R.id.disclamerView)));
        assertTrue(shown(login.findViewById(R.id.invitationView)));
        assertFalse(shown(login.findViewById(R.id.VersionView)));

        View screen = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws before anything is
        // written.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        login.findViewById(R.id.disclamerBtn).performClick();
        assertFalse(shown(login.findViewById(R.id.disclamerView)));
        // The fresh launch must read the accepted state kept from the tap.
        assertFalse(shown(launch().findViewById(R.id.disclamerView)));
    }
}
