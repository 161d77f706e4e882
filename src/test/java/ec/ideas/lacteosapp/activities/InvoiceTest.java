/*
 * A Robolectric test of FacturaCliente: the invoice ticket must print before the comprobante and
 * its lines are stored. A first attempt with no printer is refused and leaves the table empty.
 * Then a connected printer is set and a Ticket records what is written to it. The printed text is
 * then matched against the stored rows.
 */
package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ec.ideas.lacteosapp.Devices;
import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.services.Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    @Before
    public void setUp() {
        TestApp.reset();
        FacturaCliente.cliente = null;
    }

    @Test
    public void invoiceTicketPrintsBeforeTheComprobanteIsSaved() throws Exception {
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).get(), "ventas");
        OrderTest.storeProducts();
        FacturaCliente.cliente = SQLite.usuario.getClientes().get(0);
        ActivityController<FacturaCliente> controller = Robolectric.buildActivity(FacturaCliente.class).setup();
        OrderTest.addLine(controller.get(), 0, "3");
        OrderTest.addLine(controller.get(), 1, "2");
        // a rotation keeps the lines, listed once
        FacturaCliente screen = controller.recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());

        // Without a printer nothing is stored.
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexión con la impresora."));
        // A print failure stores nothing, so no comprobante row exists.
        assertEquals("0", Devices.value("SELECT count(*) FROM comprobante"));

        Printer.btsocket = Devices.connectedPrinter();
        // The Ticket is bound to the same socket set on Printer, so everything the screen prints
        // can be read back afterwards.
        Devices.Ticket ticket = new Devices.Ticket(Printer.btsocket);
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        String printed = ticket.text();
        assertTrue(printed, printed.contains("Factura #: 002-003-000000001"));
        // The access key printed on the ticket is the same codigo that is stored, so it is created
        // before printing and saved unchanged.
        assertTrue(printed, printed.contains("Clave Acceso: " + Devices.value("SELECT codigo FROM comprobante")));
        assertTrue(printed, printed.contains("3.0   LECHE 1L"));
        assertTrue(printed, printed.contains("2.0   ** YOGURT 1L"));
        assertTrue(printed, printed.contains("TOTAL: $7.78"));
        // The first invoice takes sequence 1, matching the 000000001 on the ticket, and its stored
        // total rounds to the printed 7.78.
        assertEquals("1", Devices.value("SELECT count(*) FROM comprobante WHERE secuencial = 1 AND round(total, 2) = 7.78"));
        assertEquals("2", Devices.value("SELECT count(*) FROM detallecomprobante"));
        assertTrue(screen.isFinishing());
    }
}
