package ec.ideas.lacteosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import ec.ideas.lacteosapp.activities.actMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    private static void type(mAcitivity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            Button button = new Button(screen);
            button.setText(String.valueOf(digit));
            screen.onNumber(button);
        }
    }

    @Test
    public void rightPinOpensMainScreen() throws Exception {
        ActivityController<mAcitivity> controller = Robolectric.buildActivity(mAcitivity.class).setup();
        TestApp.user(controller.get(), "chofer");
        SQLite.usuario = null;
        type(controller.get(), "1234");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(actMain.class.getName(), next.getComponent().getClassName());
        assertEquals(102, SQLite.usuario.IdUsuario);
        assertTrue(controller.get().isFinishing());
    }
}
