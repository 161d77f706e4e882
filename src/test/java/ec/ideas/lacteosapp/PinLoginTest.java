package ec.ideas.lacteosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ec.ideas.lacteosapp.activities.actMain;
import ec.ideas.lacteosapp.models.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {
    @Before
    public void setUp() {
        // The database, session and mAcitivity fields live in statics, so without this reset one
        // test's login would carry into the next.
        TestApp.reset();
    }

    @Test
    public void rightPinOpensMainScreen() throws Exception {
        ActivityController<mAcitivity> controller = Robolectric.buildActivity(mAcitivity.class).setup();
        TestApp.user(controller.get(), "chofer");
        // TestApp.user also sets the session's user; clearing it means only the typed PIN can set
        // SQLite.usuario, which the IdUsuario check below then shows.
        SQLite.usuario = null;
        TestApp.typeOnKeypad(controller.get(), "1234");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(actMain.class.getName(), next.getComponent().getClassName());
        assertEquals(102, SQLite.usuario.IdUsuario);
        assertTrue(controller.get().isFinishing());
    }

    /** The screen last opened since the previous call, leaving aside the permission request. */
    private static String opened(Activity activity) {
        String opened = null;
        // getNextStartedActivity removes each intent it returns, so the loop drains them all and a
        // later call sees only newer starts; intents without a component are skipped, and the
        // first one with a component is kept.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (opened == null && next.getComponent() != null) opened = next.getComponent().getClassName();
        }
        return opened;
    }

    @Test
    public void wrongPinGivesMessageAndThirdFailureCloses() throws Exception {
        mAcitivity screen = Robolectric.buildActivity(mAcitivity.class).setup().get();
        TestApp.user(screen, "chofer");
        SQLite.usuario = null;
        for (int intento = 1; intento <= 3; intento++) {
            assertFalse(screen.isFinishing());
            TestApp.typeOnKeypad(screen, "4321");
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Intento " + intento + " de 3."));
            // Each wrong try must leave the first PIN field at three spaces before the next try.
            assertEquals("   ", ((EditText) screen.findViewById(R.id.txtP1)).getText().toString());
        }
        assertTrue(screen.isFinishing());
        // On the third failure the screen finishes without starting another screen or keeping a
        // session.
        assertNull(opened(screen));
        assertNull(SQLite.usuario);
    }

    @Test
    public void storedSessionLogsInByItselfWhileItsPinStillMatches() throws Exception {
        mAcitivity first = Robolectric.buildActivity(mAcitivity.class).setup().get();
        Usuario chofer = TestApp.user(first, "chofer");
        SQLite.usuario = null;
        TestApp.typeOnKeypad(first, "1234");
        // Drains this login's intents so the check on the second screen sees only its own start.
        opened(first);

        SQLite.usuario = null;
        // No digits are typed here: the stored session alone must open the main screen.
        mAcitivity again = Robolectric.buildActivity(mAcitivity.class).setup().get();
        assertEquals(actMain.class.getName(), opened(again));
        assertEquals(102, SQLite.usuario.IdUsuario);
        assertTrue(again.isFinishing());

        // the user's PIN changed since: the stored one no longer opens, the screen stays with the message
        chofer.Pin = "5678";
        // Saving the new PIN makes the stored one stale, so the next start stays on the PIN screen
        // and counts it as the first failed try.
        chofer.Guardar();
        SQLite.usuario = null;
        mAcitivity stale = Robolectric.buildActivity(mAcitivity.class).setup().get();
        assertNull(opened(stale));
        assertFalse(stale.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Intento 1 de 3."));
    }

    @Test
    public void logoutReturnsToPinScreenAndForgetsSession() throws Exception {
        mAcitivity screen = Robolectric.buildActivity(mAcitivity.class).setup().get();
        TestApp.user(screen, "chofer");
        SQLite.usuario = null;
        TestApp.typeOnKeypad(screen, "1234");
        opened(screen);
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        // Logout from the main menu must reopen mAcitivity and finish the main screen.
        shadowOf(main).clickMenuItem(R.id.mnuLogout);
        assertEquals(mAcitivity.class.getName(), opened(main));
        assertTrue(main.isFinishing());

        // A fresh PIN screen now opens nothing by itself, so the stored session was forgotten.
        mAcitivity again = Robolectric.buildActivity(mAcitivity.class).setup().get();
        assertNull(opened(again));
        assertFalse(again.isFinishing());
    }
}
