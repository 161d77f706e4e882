/*
 * Tests invoices, Comprobante, issued to one client that setUp saves under the ventas profile.
 * Detail lines feed the totals and the IVA subtotal, and Validate reports missing items, limits
 * and a missing branch. Save assigns a sequential number per branch and an access key ending in a
 * modulo 11 digit. Later steps switch profiles on the same activity to compare numbering across
 * branches.
 */
package ec.ideas.lacteosapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComprobanteTest {
    private Activity activity;
    private Cliente cliente;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestApp.user(activity, "ventas");
        cliente = new Cliente(SQLite.usuario);
        cliente.Nip = "1710034065";
        cliente.Save();
    }

    /**
     * Adds one detail line priced in the product's base unit, then calls getTotal so that Total
     * and SubtotalIva are current for later assertions.
     */
    private static void linea(Comprobante factura, Producto producto, double cantidad, double precio) {
        Comprobante.DetalleComprobante item = factura.NuevoItem();
        item.Producto = producto;
        item.Catalogo = producto.UnidadBase;
        item.Cantidad = cantidad;
        item.PrecioUnitario = precio;
        factura.getTotal();
    }

    /** Validates and saves an invoice of one line, as FacturaCliente does, and gives it back. */
    private Comprobante emitir() {
        Comprobante factura = new Comprobante(cliente);
        linea(factura, TestApp.producto(1, "PRODUCTO 1", "P1", 1, 12), 1, 1);
        assertEquals("", factura.Validate());
        // The date is set after Validate and before Save.
        factura.Fecha = "01/02/2024";
        assertTrue(factura.Save());
        return factura;
    }

    @Test
    public void invoicesAreNumberedPerBranchWithAnAccessKey() throws Exception {
        Comprobante primera = emitir();
        Comprobante segunda = emitir();
        assertEquals(1, primera.Secuencial);
        assertEquals(2, segunda.Secuencial);
        // The number is establishment, emission point and nine-digit sequential. Here 002-003 is
        // the ventas profile's series, also used inside the access key below.
        assertEquals("002-003-000000002", segunda.NumeroFactura());
        // date, type 01, RUC, environment, series, sequential, numeric code, emission type, check digit
        String clave = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date())
                + "01" + "1790012344001" + "1" + "002003" + "000000002" + "12345678" + "1";
        // The 48 digits built above (8 date, 2 type, 13 RUC, 1 environment, 6 series, 9
        // sequential, 8 code, 1 emission type) get the modulo 11 digit appended, 49 in total.
        // Reloading by IdComprobante must give the same key.
        assertEquals(clave + SQLite.DigitoVerificador(clave), segunda.Codigo);
        assertEquals(segunda.Codigo, Comprobante.get(segunda.IdComprobante).Codigo);

        // another user of the same branch goes on with its numbering; another branch starts at 1
        TestApp.user(activity, "emprende");
        Comprobante deEmprende = emitir();
        // emprende continues at 3 after ventas's 1 and 2, showing that the numbering belongs to
        // the branch, not the user.
        assertEquals(3, deEmprende.Secuencial);
        TestApp.user(activity, "acopio");
        Comprobante otra = emitir();
        assertEquals("001-001-000000001", otra.NumeroFactura());
        // reading another user's invoice leaves the session user as it is
        int sesion = SQLite.usuario.IdUsuario;
        // Comprobante.get loads the invoice's own user into the copy it returns, yet
        // SQLite.usuario must still be the acopio session user afterwards.
        assertEquals(deEmprende.usuario.IdUsuario, Comprobante.get(deEmprende.IdComprobante).usuario.IdUsuario);
        assertEquals(sesion, SQLite.usuario.IdUsuario);

        // modulo 11, weights 2..7 from the right: 11 gives 0 and 10 gives 1
        assertEquals(6, SQLite.DigitoVerificador("41261533"));
        assertEquals(0, SQLite.DigitoVerificador("0"));
        assertEquals(1, SQLite.DigitoVerificador("6"));
    }

    @Test
    public void invoiceTotalsAddIvaOfTaxedLines() {
        Comprobante factura = new Comprobante(cliente);
        assertTrue(factura.Validate().contains("Agregar ítems"));
        linea(factura, TestApp.producto(1, "PRODUCTO 1", "P1", 1, 12), 2, 5);
        linea(factura, TestApp.producto(2, "PRODUCTO 2", "P2", 1, 0), 1, 3);
        // Line one is 2×5 = 10 and carries tax, 12 percent giving 11.2. Line two adds 3 with no
        // tax, so Total is 14.2 and SubtotalIva is the taxed base of 10.
        assertEquals(14.2, factura.Total, 1e-9);
        assertEquals(10, factura.SubtotalIva, 1e-9);
        assertEquals("", factura.Validate());
        assertTrue(factura.Save());

        Comprobante leida = Comprobante.get(factura.IdComprobante);
        assertEquals(14.2, leida.Total, 1e-9);
        assertEquals(10, leida.SubtotalIva, 1e-9);
        assertEquals(2, leida.getProductos().size());
        // getTotal on the reloaded invoice recomputes from its two loaded lines and must agree
        // with the stored Total.
        assertEquals(14.2, leida.getTotal(), 1e-9);

        // a final consumer's invoice may not pass 200
        cliente.Nip = "9999999999999";
        Comprobante grande = new Comprobante(cliente);
        // Quantity 201 at price 1 gives 201, just over the 200 limit for the client whose Nip is
        // thirteen nines.
        linea(grande, TestApp.producto(2, "PRODUCTO 2", "P2", 1, 0), 201, 1);
        assertTrue(grande.Validate().contains("consumidor final"));
        Comprobante gratis = new Comprobante(cliente);
        linea(gratis, TestApp.producto(2, "PRODUCTO 2", "P2", 1, 0), 1, 0);
        // A line priced 0 makes the total zero, which Validate rejects.
        assertTrue(gratis.Validate().contains("mayor que cero"));

        // a user without a branch is told so
        SQLite.usuario.sucursal = null;
        assertTrue(new Comprobante(cliente).Validate().contains("Datos de la Sucursal"));
    }
}
