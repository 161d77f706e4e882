/*
 * Robolectric tests of the milk-collection flow for the acopio user. A frecuencia is built for a
 * route and its ganaderos; collecting from one ganadero in Captacion prints a receipt and then
 * stores a detallefrecuencia row with estado 1 and the GPS position. Collection is refused for
 * zero litres, without a position and without a working printer. Collected ganaderos leave the
 * actFrecuencia list, and closing the list marks the frecuencia with estado 1. The screens pass
 * the frecuencia and the ganadero through static fields, which are cleared before each test.
 */
package ec.ideas.lacteosapp.activities;

import static ec.ideas.lacteosapp.Devices.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.view.menu.MenuBuilder;

import ec.ideas.lacteosapp.Devices;
import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.StubServer;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Frecuencia;
import ec.ideas.lacteosapp.models.PersonaRuta;
import ec.ideas.lacteosapp.models.Ruta;
import ec.ideas.lacteosapp.services.DeviceList;
import ec.ideas.lacteosapp.services.Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MilkCollectionTest {
    @Before
    public void setUp() {
        TestApp.reset();
        // Both fields are static, so they are reset here to stop one test's frecuencia or ganadero
        // reaching the next.
        actFrecuencia.frecuencia = null;
        Captacion.ganadero = null;
    }

    /** The acopio user with route 1 and its two ganaderos stored, and the route's new frecuencia. */
    private static Frecuencia frecuencia() throws Exception {
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).get(), "acopio");
        Ruta ruta = new Ruta();
        ruta.IdRuta = 1;
        ruta.Nombre = "RUTA ALOASI";
        ruta.Usuario = SQLite.usuario.IdUsuario;
        ruta.Guardar();
        String[] names = {"CHILUISA TOAPANTA JOSE", "GUAMAN QUINGA MARIA"};
        for (int i = 0; i < names.length; i++) {
            PersonaRuta persona = new PersonaRuta(ruta);
            // The two ganaderos get ids 201 and 202; the checks on detallefrecuencia match these
            // through personaid.
            persona.IdPersona = 201 + i;
            persona.RazonSocial = names[i];
            persona.Estadoproduceleche = 1;
            persona.Estadoproducequeso = i; // GUAMAN QUINGA MARIA also produces cheese, as on the server
            persona.Save();
        }
        // getGanaderos fills the frecuencia's Ganaderos list, which captacion and actFrecuencia
        // read.
        Frecuencia frecuencia = ruta.createFrecuencia();
        frecuencia.getGanaderos(0);
        return frecuencia;
    }

    /** Captacion in milk mode, as Ganaderos opens it, for the first ganadero of the frecuencia. */
    private static Captacion captacion() throws Exception {
        Captacion.ganadero = frecuencia().Ganaderos.get(0);
        // The extras are passed as the strings "true" and "false". Together with the labels, they
        // put Captacion in milk mode.
        Intent milk = new Intent().putExtra("VISTALECHE", "true").putExtra("VISTAQUESO", "false")
                .putExtra("TEXTVIEW_TEXT", "Litros Recibidos:").putExtra("TEXTVIEW_PROD", "LECHE LITRO");
        return Robolectric.buildActivity(Captacion.class, milk).setup().get();
    }

    private static String collected() {
        // Only rows with estado 1 count as collected.
        return Devices.value("SELECT count(*) FROM detallefrecuencia WHERE estado = 1");
    }

    @Test
    public void collectionPrintsReceiptThenSaves() throws Exception {
        Captacion screen = captacion();
        // The position and a connected printer must both be set before the OK action, or the save
        // is refused, as the next test shows.
        Devices.gps(-0.4512, -78.5843);
        Printer.btsocket = Devices.connectedPrinter();
        Devices.Ticket ticket = new Devices.Ticket(Printer.btsocket);
        TestApp.typeOnKeypad(screen, "125");
        shadowOf(screen).clickMenuItem(R.id.mnuOK);

        String printed = ticket.text();
        assertTrue(printed, printed.contains("CHILUISA TOAPANTA JOSE"));
        assertTrue(printed, printed.contains("125 litros"));
        // The stored row carries the ganadero's id, the typed litres and the exact position set
        // above.
        assertEquals("1", Devices.value("SELECT count(*) FROM detallefrecuencia"
                + " WHERE personaid = 201 AND estado = 1 AND litros = 125 AND lat = -0.4512 AND lon = -78.5843"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectionRefusesZeroLitresNoGpsFixAndNoPrinter() throws Exception {
        Captacion screen = captacion();
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        // The checks run in this order: litres first, so an empty keypad is refused before GPS or
        // the printer are looked at.
        assertEquals("El valor de litros recibidos debe ser mayor que cero.", ShadowToast.getTextOfLatestToast());

        TestApp.typeOnKeypad(screen, "80");
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        // With litres typed but no position set, the GPS message comes next.
        assertEquals("Por favor active el GPS del equipo para poder continuar.", ShadowToast.getTextOfLatestToast());

        // A paired printer whose connection was never opened.
        Devices.gps(-0.4512, -78.5843);
        // A paired but unopened socket fails at print time. The screen then sets Printer.btsocket
        // to null, so a later attempt has to connect again.
        Printer.btsocket = Devices.printerSocket();
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexión con la impresora."));
        assertNull(Printer.btsocket);

        // None of the three refusals stored a collected row, and the screen is still open.
        assertEquals("0", collected());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void routeToClosedFrecuencia() throws Exception {
        // The stub server is closed when the block ends, even if an assertion fails.
        try (StubServer server = new StubServer()) {
            TestApp.user(Robolectric.buildActivity(mAcitivity.class).get(), "acopio");
            Devices.gps(-0.4512, -78.5843);
            Devices.printer();
            actMain main = Robolectric.buildActivity(actMain.class).setup().get();
            // Two routes come down from the stub server on start-up, and the test waits for their
            // success toast.
            TestApp.until(() -> "Información de 2 ruta(s) descargada(s) con éxito.".equals(ShadowToast.getTextOfLatestToast()));

            // RUTA ALOASI has no frecuencia yet: confirm that a new one is opened.
            tap(main.findViewById(R.id.lvTareas), 0);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the new frecuencia starts actFrecuencia, which lists three rows for this
            // route.
            ActivityController<actFrecuencia> list = Robolectric.buildActivity(actFrecuencia.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            Activity screen = list.get();
            ListView ganaderos = screen.findViewById(R.id.lvTareas);
            assertEquals(3, ganaderos.getAdapter().getCount());

            // No printer yet: the tap opens the printer list, whose choice comes back to this screen.
            tap(ganaderos, 0);
            // With no printer set, tapping a ganadero starts DeviceList for a result. The chosen
            // device is fed back as that result, so the screen can go on to Captacion.
            ShadowActivity.IntentForResult forPrinter = shadowOf(screen).getNextStartedActivityForResult();
            DeviceList printers = Robolectric.buildActivity(DeviceList.class, forPrinter.intent).setup().get();
            tap(printers.findViewById(R.id.lstDevices), 0);
            shadowOf(screen).receiveResult(forPrinter.intent, shadowOf(printers).getResultCode(), null);

            tap(ganaderos, 0);
            // The list is paused while Captacion is open and resumed afterwards, and the resume
            // reloads it without the collected ganadero: three rows become two.
            list.pause();
            Captacion captacion = Robolectric.buildActivity(Captacion.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            TestApp.typeOnKeypad(captacion, "40");
            shadowOf(captacion).clickMenuItem(R.id.mnuOK);
            assertTrue(captacion.isFinishing());
            list.resume();
            assertEquals(2, ganaderos.getAdapter().getCount());

            // The OK action on the list closes the frecuencia, storing estado 1, with one
            // collected row behind it.
            shadowOf(screen).clickMenuItem(R.id.mnuOK);
            assertEquals("1", Devices.value("SELECT estado FROM frecuencia WHERE rutaid = 1"));
            assertEquals("1", collected());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void searchShowsMatchesAndACollectedMilkAndCheeseGanaderoLeavesTheList() throws Exception {
        actFrecuencia.frecuencia = frecuencia();
        Devices.gps(-0.4512, -78.5843);
        Printer.btsocket = Devices.connectedPrinter();
        Devices.Ticket ticket = new Devices.Ticket(Printer.btsocket);
        ActivityController<actFrecuencia> list = Robolectric.buildActivity(actFrecuencia.class).setup();
        Activity screen = list.get();
        // The options menu is built by hand so that its search action view can be reached.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        ListView ganaderos = screen.findViewById(R.id.lvTareas);

        search.setQuery("guam", false);
        TestApp.until(() -> ganaderos.getAdapter().getCount() == 1);
        tap(ganaderos, 0);
        list.pause();
        Captacion captacion = Robolectric.buildActivity(Captacion.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The search leaves only GUAMAN QUINGA MARIA, id 202, so the tap opens Captacion for her.
        assertEquals("GUAMAN QUINGA MARIA", Captacion.ganadero.RazonSocial);
        TestApp.typeOnKeypad(captacion, "30");
        shadowOf(captacion).clickMenuItem(R.id.mnuOK);
        assertTrue(ticket.text(), ticket.text().contains("30 litros"));
        assertEquals("1", Devices.value("SELECT count(*) FROM detallefrecuencia WHERE personaid = 202 AND litros = 30"));
        list.resume();
        // She also produces cheese, yet collecting her milk is enough for her to leave the
        // filtered list.
        TestApp.until(() -> ganaderos.getAdapter().getCount() == 0);

        // Clearing the search shows only the other ganadero, since the collected one stays off the
        // list.
        search.setQuery("", false);
        TestApp.until(() -> ganaderos.getAdapter().getCount() == 1);
    }
}
