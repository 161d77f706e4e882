package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.StubServer;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration of the device's user: PIN screen menu -> actRegistra -> registramovil -> new PIN twice. */
@RunWith(RobolectricTestRunner.class)
public class RegistraTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens actRegistra through the PIN screen's menu and sends user and password. */
    private static actRegistra registra(String usuario, String password) {
        mAcitivity pin = Robolectric.buildActivity(mAcitivity.class).setup().get();
        // This menu item starts actRegistra, as the next line checks.
        shadowOf(pin).clickMenuItem(R.id.action_certificado);
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(actRegistra.class.getName(), next.getComponent().getClassName());
        // Drops other queued intents, so later checks for a started activity see only what
        // actRegistra starts.
        shadowOf(pin).clearNextStartedActivities();
        actRegistra screen = Robolectric.buildActivity(actRegistra.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.txtRegPersona)).setText(usuario);
        ((EditText) screen.findViewById(R.id.txtRegClave)).setText(password);
        // Pressing register validates the fields; the server answer arrives later.
        screen.findViewById(R.id.cmdRegRegistrar).performClick();
        return screen;
    }

    @Test
    public void registersUserWithBranchThenNewPinTwice() throws Exception {
        actRegistra screen = registra("ventas", "ventas123");
        // Waits until the success toast shows.
        TestApp.until(() -> "Datos del Usuario validados correctamente.".equals(ShadowToast.getTextOfLatestToast()));
        Usuario stored = Usuario.getUsuario(screen, 103);
        assertEquals(8, stored.Perfil);
        // The password is stored as its MD5 hash.
        assertEquals(SQLite.md5("ventas123"), stored.Clave);
        assertEquals("003", stored.sucursal.PuntoEmision);

        // After validation actRegistra starts the PIN screen, built here from that intent.
        mAcitivity pin = Robolectric.buildActivity(mAcitivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        TextView title = pin.findViewById(R.id.txtTitle);
        assertEquals(pin.getString(R.string.lblIngresePin), title.getText().toString());
        TestApp.typeOnKeypad(pin, "1234");
        // The same four digits must be typed twice; after the second entry the main screen opens.
        assertEquals(pin.getString(R.string.lblConfirmePin), title.getText().toString());
        TestApp.typeOnKeypad(pin, "1234");
        assertEquals(actMain.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1234", Usuario.getUsuario(pin, 103).Pin);
        // The registered user becomes the session user.
        assertEquals(103, SQLite.usuario.IdUsuario);
    }

    @Test
    public void emptyFieldsOrWrongPasswordStoreNothing() throws Exception {
        registra("", "");
        // Empty fields stop at a dialog naming each missing field, and no toast shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("- Usuario") && message.contains("- Contraseña"));
        assertNull(ShadowToast.getTextOfLatestToast());

        actRegistra wrong = registra("ventas", "otra");
        // Waits for whatever toast the failed validation shows.
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nombre de usuario o contraseña no válida", ShadowToast.getTextOfLatestToast());
        // A wrong password stores no user, leaves mAcitivity.user null and starts no screen.
        assertTrue(Usuario.getUsuarios(wrong).isEmpty());
        assertNull(mAcitivity.user);
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        // a server that answers with no user does not validate one either
        ShadowToast.reset();
        try (AutoCloseable vacio = TestApp.answering("[]")) {
            actRegistra nadie = registra("ventas", "ventas123");
            TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Nombre de usuario o contraseña no válida", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(nadie).peekNextStartedActivity());
        }
    }
}
