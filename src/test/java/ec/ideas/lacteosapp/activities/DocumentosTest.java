/*
 * Robolectric tests that store invoices and orders straight through the models, then check how the
 * screens list, filter, show and void them. The stored documents are built from two products that
 * are created once per test. factura and pedido build Comprobante and Tarea lines the same way:
 * product, base unit, first price and quantity. The helpers around actViewFacturas open it from a
 * menu of the main screen and lay out its RecyclerView by hand so rows can be reached. They also
 * drive its date picker and wait for the detail dialog to be filled.
 */
package ec.ideas.lacteosapp.activities;

import static ec.ideas.lacteosapp.activities.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved invoices and orders: actViewFacturas, its detail dialog, and the local orders screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {
    /**
     * JUnit builds a new instance for each test, so these start as null in every test and are
     * filled on the first client created.
     */
    private Producto yogur, leche;

    private Cliente cliente(String nip, String razonSocial) {
        Cliente cliente = Pantallas.cliente(nip, razonSocial);
        // The products are made only once per test, so a test that creates two clients still has a
        // single yogur and a single leche.
        if (yogur == null) {
            yogur = TestApp.producto(7, "YOGURT FRUTILLA 1 L", "YOG 1L", 2.0, 12);
            leche = TestApp.producto(1, "LECHE ENTERA FUNDA 1 L", "LECHE 1L", 0.95, 0);
        }
        return cliente;
    }

    /** An invoice as FacturaCliente saves it, issued at fecha. */
    private void factura(Cliente cliente, String fecha, double yogures, double leches) {
        // Each invoice carries one line per product; a quantity of 0 still adds the line.
        Comprobante factura = new Comprobante(cliente);
        for (Producto producto : new Producto[]{yogur, leche}) {
            Comprobante.DetalleComprobante linea = factura.NuevoItem();
            linea.Producto = producto;
            linea.Catalogo = producto.UnidadBase;
            linea.PrecioUnitario = producto.PVP1;
            linea.Cantidad = producto == yogur ? yogures : leches;
        }
        // getTotal is called for its effect on the invoice, since its result is not used, before
        // Validate and Save.
        factura.getTotal();
        assertEquals("", factura.Validate());
        // The date is set after validation; invoices use the year-month-day time form, while
        // orders use day/month/year.
        factura.Fecha = fecha;
        assertTrue(factura.Save());
    }

    /** An order as TareaCliente saves it; estado 1 is one the server has taken. */
    private Tarea pedido(Cliente cliente, double cantidad, int estado, String entrega) {
        Tarea pedido = new Tarea(cliente);
        Tarea.DetalleTarea linea = pedido.NuevoItem();
        linea.Producto = yogur;
        linea.Catalogo = yogur.UnidadBase;
        linea.PrecioUnitario = yogur.PVP1;
        linea.Cantidad = cantidad;
        // As with invoices, the total is taken before Save; the fixed observation stands in for a
        // value a user would type.
        pedido.getTotal();
        pedido.Fecha = entrega;
        pedido.Observacion = "ENTREGA EN LA MAÑANA";
        pedido.Estado = estado;
        assertTrue(pedido.Save());
        return pedido;
    }

    /**
     * actMain's menu item decides whether actViewFacturas lists invoices or orders, and the view
     * is built from the intent that the click starts.
     */
    private static actViewFacturas vista(int menu) {
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        shadowOf(main).clickMenuItem(menu);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(actViewFacturas.class, next).setup().get();
    }

    private static RecyclerView filas(actViewFacturas vista) {
        RecyclerView filas = vista.findViewById(R.id.rvComprobantes);
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at a fixed 480 by 1600 size. Without this, findViewHolderForAdapterPosition would find
        // no holder.
        filas.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        filas.layout(0, 0, 480, 1600);
        return filas;
    }

    private static View fila(actViewFacturas vista, int posicion) {
        return filas(vista).findViewHolderForAdapterPosition(posicion).itemView;
    }

    /**
     * Month counts from zero, as in DatePickerDialog. The looper is idled so the list filters by
     * the chosen day before the caller reads it.
     */
    private static void fecha(actViewFacturas vista, int anio, int mes, int dia) {
        shadowOf(vista).clickMenuItem(R.id.option_date);
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(anio, mes, dia);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog detalle(actViewFacturas vista, int posicion) throws InterruptedException {
        fila(vista, posicion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row click shows a DialogFragment tagged "dialog". Its totals label is waited for
        // because the fields are read only once it holds text.
        Dialog dialog = ((DialogFragment) vista.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        TestApp.until(() -> ((TextView) dialog.findViewById(R.id.lblTotales)).getText().length() > 0);
        return dialog;
    }

    private static String campo(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void invoicesListNarrowsBySearchAndDateAndShowDetail() throws Exception {
        Pantallas.sesion("ventas");
        // Two invoices on different days and with different lines; TIENDA ROSITA is saved second,
        // which is why its number below ends in 2.
        factura(cliente("1710034065", "LACTEOS DEL VALLE"), "2026-12-18 10:15:00", 2, 0);
        factura(cliente("0912345675", "TIENDA ROSITA"), "2026-11-02 09:00:00", 1, 2);
        actViewFacturas vista = vista(R.id.mnuViewComprobantes);
        assertEquals(2, filas(vista).getAdapter().getItemCount());

        SearchView buscar = vista.findViewById(R.id.svBusqueda);
        buscar.setQuery("rosita", false);
        assertEquals(1, filas(vista).getAdapter().getItemCount());
        buscar.setQuery("", false);
        assertEquals(2, filas(vista).getAdapter().getItemCount());

        // Month 10 is November, so only the invoice of 2026-11-02, TIENDA ROSITA, is left.
        fecha(vista, 2026, 10, 2);
        assertEquals(1, filas(vista).getAdapter().getItemCount());

        Dialog dialog = detalle(vista, 0);
        assertEquals("FA: 002-003-000000002", campo(dialog, R.id.txtNombre));
        assertTrue(campo(dialog, R.id.txtInfo).contains("TIENDA ROSITA"));
        // One row per line, leche listed after yogur; only the yogur line is marked with a star.
        assertEquals("*YOG 1L\n  LECHE 1L\n", campo(dialog, R.id.lblDetalle));
        // Worked numbers for this invoice: two leches at 0.95 make 1.90 and one yogur at 2.0 makes
        // 2.00. With 0.24 added, the total is 4.14.
        assertEquals("$1.90\n$2.00\n$0.24\n$4.14", campo(dialog, R.id.lblTotales));
    }

    @Test
    public void ordersViewShowsDetailAndVoidsUnsyncedOrder() throws Exception {
        Pantallas.sesion("emprende");
        Cliente cliente = cliente("1710034065", "LACTEOS DEL VALLE");
        pedido(cliente, 4, 1, "20/12/2026");
        pedido(cliente, 2, 0, "05/01/2027");
        actViewFacturas vista = vista(R.id.mnuViewPedidos);
        assertEquals(2, filas(vista).getAdapter().getItemCount());
        // Row 1 hides its void button, while the unsynced order that the date filter leaves below
        // keeps one.
        assertEquals(View.GONE, fila(vista, 1).findViewById(R.id.btnAnular).getVisibility());
        // Month 0 is January, so only the order for 05/01/2027, the one with estado 0, remains.
        fecha(vista, 2027, 0, 5);
        assertEquals(1, filas(vista).getAdapter().getItemCount());

        Dialog dialog = detalle(vista, 0);
        assertEquals("PEDIDO CLIENTE", campo(dialog, R.id.txtNombre));
        assertEquals("2.0\n", campo(dialog, R.id.lblCant));
        // Two yogures at 2.0 make 4.00, and with 0.48 added the total shown is 4.48.
        assertEquals("$4.48", campo(dialog, R.id.lblTotales));
        dialog.dismiss();

        fila(vista, 0).findViewById(R.id.btnAnular).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pedido anulado correctamente.", ShadowToast.getTextOfLatestToast());
        // The voided order leaves the list, and the date filter still hides the other order, so no
        // rows remain.
        assertEquals(0, filas(vista).getAdapter().getItemCount());
        // Of the two stored orders, only one is still returned for the user.
        assertEquals(1, Tarea.getByUsuario(SQLite.usuario.IdUsuario, "").size());
    }

    @Test
    public void localOrdersOpenFromDrawerShowLinesAndVoidPending() throws Exception {
        Usuario asesor = Pantallas.sesion("asesor");
        Cliente cliente = cliente("1710034065", "LACTEOS DEL VALLE");
        pedido(cliente, 4, 1, "20/12/2026");
        Tarea pendiente = pedido(cliente, 2, 0, "05/01/2027");
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        ((ListView) main.findViewById(R.id.lstOpciones)).performItemClick(null, 0, 0);
        // The first drawer option starts actViewPedido.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(actViewPedido.class.getName(), next.getComponent().getClassName());

        // A first instance is built and recreated, which exercises the recreate path. A second,
        // fresh instance built from the same intent is then used for the checks.
        Robolectric.buildActivity(actViewPedido.class, next).setup().recreate();
        actViewPedido pedidos = Robolectric.buildActivity(actViewPedido.class, next).setup().get();
        ListView lista = pedidos.findViewById(R.id.lvTareas);
        assertEquals(2, lista.getAdapter().getCount());
        // The row order is not fixed, so the row holding the order with estado 0 is looked up and
        // used.
        int fila = ((Tarea) lista.getAdapter().getItem(0)).Estado == 0 ? 0 : 1;
        lista.performItemClick(null, fila, fila);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        actPedidoDialog dialogo = Robolectric.buildActivity(actPedidoDialog.class, next).setup().get();
        assertEquals("1710034065 - LACTEOS DEL VALLE", texto(dialogo, R.id.txtCliente));
        assertEquals("NO SINCRONIZADO", texto(dialogo, R.id.txtEstado));
        assertTrue(texto(dialogo, R.id.txtInfoDetalle).startsWith("YOGURT FRUTILLA 1 L "));

        // A new row view is taken from the adapter and its icon clicked; this opens the
        // confirmation, whose positive button voids the order.
        lista.getAdapter().getView(fila, null, lista).findViewById(R.id.imgIcono).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This screen's message has no final period, unlike the one in actViewFacturas.
        assertEquals("Pedido anulado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lista.getAdapter().getCount());
        // Voiding keeps the order stored and sets its Estado to -1.
        assertEquals(-1, Tarea.get(cliente, asesor.Autorizacion, pendiente.IdTarea).Estado);
    }
}
