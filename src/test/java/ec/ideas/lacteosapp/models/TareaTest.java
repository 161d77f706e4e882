/*
 * Tests orders, Tarea, for one saved client of the asesor profile. The test sums lines with IVA,
 * saves with ids numbered 1 and 2 in save order, and reads back through Usuario.getPedido with the
 * user's Autorizacion. It also checks that the server's order number Pedido survives repeated
 * state updates.
 */
package ec.ideas.lacteosapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TareaTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Unlike the invoice helper, this does not call getTotal per line; the total is computed once,
     * after both lines exist.
     */
    private static void linea(Tarea pedido, Producto producto, double cantidad, double precio) {
        Tarea.DetalleTarea item = pedido.NuevoItem();
        item.Producto = producto;
        item.Catalogo = producto.UnidadBase;
        item.Cantidad = cantidad;
        item.PrecioUnitario = precio;
    }

    @Test
    public void orderTotalAddsIvaAndIsSavedAndReadBack() throws Exception {
        TestApp.user(Robolectric.buildActivity(Activity.class).setup().get(), "asesor");
        Cliente cliente = new Cliente(SQLite.usuario);
        cliente.Nip = "1710034065";
        cliente.Save();

        Tarea pedido = new Tarea(cliente);
        linea(pedido, TestApp.producto(1, "PRODUCTO 1", "P1", 1, 12), 2, 5);
        linea(pedido, TestApp.producto(2, "PRODUCTO 2", "P2", 1, 0), 1, 3);
        // 2×5 = 10 taxed at 12 percent gives 11.2, plus 3 untaxed, for 14.2.
        assertEquals(14.2, pedido.getTotal(), 1e-9);
        pedido.Fecha = "05/06/2024";
        assertTrue(pedido.Save());
        Tarea otro = new Tarea(cliente);
        // An order with no lines still saves and takes the next id.
        assertTrue(otro.Save());
        assertEquals(1, pedido.IdTarea);
        assertEquals(2, otro.IdTarea);

        Tarea leido = Usuario.getPedido(1, SQLite.usuario.Autorizacion);
        assertEquals("1710034065", leido.cliente.Nip);
        assertEquals("05/06/2024", leido.Fecha);
        assertEquals(14.2, leido.Total, 1e-9);
        ArrayList<Tarea.DetalleTarea> lineas = leido.getProductos();
        assertEquals(2, lineas.size());
        // The first line read back keeps its unit price of 5, so lines return in the order they
        // were added.
        assertEquals(5, lineas.get(0).PrecioUnitario, 1e-9);
        assertEquals(14.2, leido.getTotal(), 1e-9);

        // an order the server took keeps its id when it is read and its state saved again
        pedido.Pedido = 77;
        pedido.Estado = 1;
        // Both the original order and a freshly read copy go through ActualizarEstado, and Pedido
        // 77 must remain after each.
        assertTrue(pedido.ActualizarEstado());
        Tarea subido = Usuario.getPedido(1, SQLite.usuario.Autorizacion);
        assertEquals(77, subido.Pedido);
        assertTrue(subido.ActualizarEstado());
        assertEquals(77, Usuario.getPedido(1, SQLite.usuario.Autorizacion).Pedido);
    }
}
