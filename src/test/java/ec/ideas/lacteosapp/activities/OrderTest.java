package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ec.ideas.lacteosapp.Devices;
import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Catalogo;
import ec.ideas.lacteosapp.models.Producto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Before
    public void setUp() {
        TestApp.reset();
        // The screens read the client from this static field, so it is cleared to keep a client
        // from one test out of the next.
        mClientes.cliente = null;
    }

    /** Two products as mnuDDatos stores them: milk without IVA and yogurt with 12 %. */
    static void storeProducts() {
        Catalogo litro = new Catalogo();
        litro.IdCatalogo = 2;
        litro.Nombre = "LITRO";
        // Stored once and shared as the base unit of both products below.
        litro.Save();
        // Columns are id, name, abbreviation, price and IVA percent; price and IVA are parsed as
        // doubles.
        String[][] products = {{"1", "LECHE ENTERA FUNDA 1 L", "LECHE 1L", "0.95", "0"},
                {"3", "YOGURT FRUTILLA 1 L", "YOGURT 1L", "2.2", "12"}};
        for (String[] row : products) {
            Producto producto = new Producto();
            producto.IdProducto = Integer.parseInt(row[0]);
            producto.NombreProducto = row[1];
            producto.Abreviatura = row[2];
            producto.UnidadBase = litro;
            // All five price tiers get the same value, so the line price is the same whichever
            // tier the order screen takes.
            producto.PVP1 = producto.PVP2 = producto.PVP3 = producto.PVP4 = producto.PVP5 = Double.parseDouble(row[3]);
            producto.PorcentajeIva = Double.parseDouble(row[4]);
            producto.Save();
        }
    }

    /** Adds a line through the product dialog: picks the product, types the quantity, confirms. */
    static void addLine(Activity screen, int product, String quantity) {
        screen.findViewById(R.id.cmdAgregar).performClick();
        // The click opens the product dialog, which is then the most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spProducto)).setSelection(product);
        // Runs the posted spinner selection callback before the quantity is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.txtCantidad)).setText(quantity);
        dialog.findViewById(R.id.cmdAdd).performClick();
    }

    @Test
    public void orderWithTwoLinesADeliveryDateAndAnObservationIsSaved() throws Exception {
        TestApp.user(Robolectric.buildActivity(mAcitivity.class).get(), "emprende");
        storeProducts();
        // mClientes takes its client from this static field when it starts.
        mClientes.cliente = SQLite.usuario.getClientes().get(0);
        mClientes detail = Robolectric.buildActivity(mClientes.class).setup().get();
        shadowOf(detail).clickMenuItem(R.id.mnuAdd);
        // TareaCliente is built from the intent that the client screen's add item started.
        ActivityController<TareaCliente> controller = Robolectric.buildActivity(TareaCliente.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        TareaCliente screen = controller.get();
        addLine(screen, 0, "3");
        // Worked total: 3 × 0.95 = 2.85; 2 × 2.20 = 4.40, plus 12 % IVA gives 4.928; 2.85 + 4.928
        // = 7.778, shown as 7.78.
        addLine(screen, 1, "2");
        // 3 x 0.95 + 2 x 2.20 with 12 % IVA
        assertEquals("Total: $7.78", ((TextView) screen.findViewById(R.id.lblTotal)).getText().toString());
        // a rotation keeps the lines, listed once
        screen = controller.recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());

        // Confirming with no delivery date is refused with a toast.
        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        assertEquals("Debe especificar una fecha para la entrega del pedido.", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.fecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 5 is June and the button shows 15/06/2030.
        picker.updateDate(2030, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the button text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/06/2030", ((Button) screen.findViewById(R.id.fecha)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.mnuOK);
        // The confirmation dialog's custom view is the field for the observation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(confirm).getView()).setText("Entregar antes de las 10");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tarea registrada sin contratiempos.", ShadowToast.getTextOfLatestToast());
        // The total is rounded to two places in SQL, so the double stored for 7.778 still matches
        // 7.78.
        assertEquals("1", Devices.value("SELECT count(*) FROM tarea WHERE fecha = '15/06/2030'"
                + " AND observacion = 'Entregar antes de las 10' AND round(total, 2) = 7.78 AND estado = 0"));
        // One detail row for each added line.
        assertEquals("2", Devices.value("SELECT count(*) FROM detalletarea"));
        // Saving closes the order screen.
        assertTrue(screen.isFinishing());
    }
}
