/*
 * Follows printing from the client detail screen. With no printer held, mnuAdd starts DeviceList
 * for a result. Tapping the first listed device returns RESULT_OK, and that result is fed back to
 * the detail screen. Afterwards Printer.btsocket is connected and the same item starts
 * FacturaCliente instead.
 */
package ec.ideas.lacteosapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import ec.ideas.lacteosapp.Devices;
import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.activities.FacturaCliente;
import ec.ideas.lacteosapp.activities.mClientes;
import ec.ideas.lacteosapp.mAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    @Before
    public void setUp() {
        TestApp.reset();
        // mClientes.cliente is static and is cleared so a client from an earlier test cannot leak
        // in.
        mClientes.cliente = null;
    }

    @Test
    public void tappingTheBondedPrinterHandsItsConnectedSocketToTheCallingScreen() throws Exception {
        // The mAcitivity is only built, never set up, and serves as the context for signing in.
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).get(), "ventas");
        Devices.printer();
        // The detail screen reads the static client, so it is set before the screen is built.
        mClientes.cliente = SQLite.usuario.getClientes().get(0);
        mClientes detail = Robolectric.buildActivity(mClientes.class).setup().get();
        shadowOf(detail).clickMenuItem(R.id.mnuAdd);
        ShadowActivity.IntentForResult forPrinter = shadowOf(detail).getNextStartedActivityForResult();

        // DeviceList is started with the exact intent the detail screen sent, so it sees the same
        // extras.
        DeviceList list = Robolectric.buildActivity(DeviceList.class, forPrinter.intent).setup().get();
        Devices.tap(list.findViewById(R.id.lstDevices), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        // The result is delivered with no data intent.
        shadowOf(detail).receiveResult(forPrinter.intent, Activity.RESULT_OK, null);

        assertTrue(Printer.btsocket.isConnected());
        // With the printer held, the same menu item now opens the invoice.
        shadowOf(detail).clickMenuItem(R.id.mnuAdd);
        assertEquals(FacturaCliente.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
