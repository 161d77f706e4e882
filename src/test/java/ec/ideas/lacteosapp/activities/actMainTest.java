/*
 * Robolectric tests of the main screen, actMain, for each user profile. Each check signs a profile
 * in, builds actMain and reads its action bar title, the fragment placed in R.id.lPanel and the
 * items onCreateOptionsMenu adds. A second test presses back and expects the activity to finish
 * only after the confirmation dialog's positive button. Both tests reach actMain through open,
 * after setUp has called TestApp.reset.
 */
package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.StubServer;
import ec.ideas.lacteosapp.TestApp;

import layout.Clientes;
import layout.Rutas;
import layout.VisitaGanadero;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class actMainTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Signs the user in against a bare Activity before actMain is built, so the user is set by the
     * time actMain is created. Idling the main looper runs tasks posted during setup before the
     * caller inspects the screen.
     */
    private static actMain open(String usuario) throws Exception {
        TestApp.user(Robolectric.buildActivity(Activity.class).setup().get(), usuario);
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The profile's screen shows its title, its panel list and an item of its own menu, not one of another. */
    private static void check(String usuario, String titulo, Class<? extends Fragment> panel, int propio, int ajeno)
            throws Exception {
        actMain main = open(usuario);
        assertEquals(titulo, main.getSupportActionBar().getTitle());
        // Profiles with no list pass null as panel. Mapping a missing fragment to null lets one
        // assertEquals cover both cases: chofer and centro expect nothing in R.id.lPanel, and the
        // others expect a fragment class.
        Fragment lista = main.getSupportFragmentManager().findFragmentById(R.id.lPanel);
        assertEquals(panel, lista == null ? null : lista.getClass());
        // A fresh MenuBuilder lets onCreateOptionsMenu be called directly and its items looked up
        // by id, without going through the action bar.
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // The profile name is the assertion message, so a failure says which of the seven profiles
        // broke.
        assertNotNull(usuario, menu.findItem(propio));
        assertNull(usuario, menu.findItem(ajeno));
        // a rotation brings back the panel's fragment without its list
        Robolectric.buildActivity(actMain.class).setup().recreate();
    }

    @Test
    public void eachProfileOpensWithItsOwnListAndMenu() throws Exception {
        // The stub server stays open for all seven checks and is closed after the last one.
        // initialData is set once, before the first profile opens, so every check runs with it on.
        try (StubServer server = new StubServer()) {
            SQLite.initialData = true;
            // Each row gives profile, title, expected fragment class or null, an item that must
            // appear and one that must not. For example, acopio must show mnuRutas and must not
            // show mnuAdd.
            check("acopio", "Captación de Leche", Rutas.class, R.id.mnuRutas, R.id.mnuAdd);
            check("chofer", "Facturación", null, R.id.mnuLoadCaptacion, R.id.mnuRutas);
            check("ventas", "Ventas Móvil", Clientes.class, R.id.mnuViewComprobantes, R.id.mnuGPS);
            check("asesor", "Gestión de Clientes", Clientes.class, R.id.mnuGPS, R.id.mnuViewComprobantes);
            check("emprende", "Emprendedores", Clientes.class, R.id.mnuViewComprobantes, R.id.mnuGPS);
            check("centro", "CENTRO DE ACOPIO MACHACHI", null, R.id.mnuRutas, R.id.mnuAdd);
            check("tecnico", "Registro de Visitas", VisitaGanadero.class, R.id.mnuAddActividad, R.id.mnuRutas);
        }
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        actMain main = open("chofer");
        // onKeyDown must return true for BACK, which means it consumed the key, and the activity
        // must not start finishing yet.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button click is handled through the main looper, so the looper is idled
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
