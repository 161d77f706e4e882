/*
 * CalculaPrecio picks a price tier by quantity: 20 and up gives PVP2, 10 up to under 20 gives
 * PVP4, 4.5 up to under 10 gives PVP3, and anything below gives PVP1. Distinct prices per tier
 * show which field was picked at each boundary.
 */
package ec.ideas.lacteosapp.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductoTest {
    @Test
    public void largerQuantitiesTakeCheaperPriceTiers() {
        Producto producto = new Producto();
        producto.PVP1 = 4;
        producto.PVP2 = 1;
        producto.PVP3 = 3;
        producto.PVP4 = 2;
        assertEquals(1, producto.CalculaPrecio(20), 0);
        assertEquals(2, producto.CalculaPrecio(19.99), 0);
        assertEquals(2, producto.CalculaPrecio(10), 0);
        assertEquals(3, producto.CalculaPrecio(9.99), 0);
        assertEquals(3, producto.CalculaPrecio(4.5), 0);
        assertEquals(4, producto.CalculaPrecio(4.49), 0);
        assertEquals(4, producto.CalculaPrecio(1), 0);
    }
}
