/*
 * Tests Cliente validation and persistence with the asesor profile signed in. setUp builds a
 * client whose every checked field passes, so each test starts from an empty Validate result and
 * changes one field at a time.
 */
package ec.ideas.lacteosapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    private Cliente cliente;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.user(Robolectric.buildActivity(Activity.class).setup().get(), "asesor");
        // SQLite.usuario is read only after TestApp.user, so the client belongs to the profile
        // just signed in.
        cliente = new Cliente(SQLite.usuario);
        cliente.TipoDocumento = "05";
        cliente.Nip = "1710034065";
        cliente.RazonSocial = "PEREZ JUAN";
        cliente.NombreComercial = "TIENDA JUANITO";
        cliente.Direccion = "AV. AMAZONAS";
        cliente.Lat = -0.18;
        cliente.Lon = -78.48;
    }

    @Test
    public void validateReportsEachMissingFieldAndAWrongIdentification() {
        assertEquals("", cliente.Validate(true));
        cliente.NombreComercial = "";
        cliente.Lat = 0;
        // Each missing field becomes a line prefixed by three spaces, a dash and three spaces,
        // joined by newlines with no trailing newline. A Lat of 0 counts as missing coordinates.
        assertEquals("   -   Nombre de la tienda o comercio\n"
                + "   -   Coordenadas. Por favor verificar que el GPS esté activo", cliente.Validate());
        cliente.NombreComercial = "TIENDA";
        cliente.Lat = -0.18;
        cliente.Nip = "1710034066";
        assertTrue(cliente.Validate(true).contains("Número de identificación no válido"));
        cliente.TipoDocumento = "06";
        // Under type 06 the same Nip that type 05 rejected passes, while A12 still fails, so the
        // identification check depends on TipoDocumento.
        assertEquals("", cliente.Validate(true));
        cliente.Nip = "A12";
        assertTrue(cliente.Validate(true).contains("Número de identificación no válido"));
    }

    @Test
    public void clientIsSavedReadBackAndEditedInPlace() {
        assertTrue(cliente.Save());
        // Looked up by its Nip string, and further down by its numeric Codigo, so both lookups are
        // covered.
        Cliente leido = Cliente.get("1710034065");
        assertEquals(cliente.Codigo(), leido.Codigo());
        assertEquals("TIENDA JUANITO", leido.NombreComercial);
        assertEquals(-78.48, leido.Lon, 1e-9);
        assertEquals("05", leido.TipoDocumento);

        leido.RazonSocial = "PEREZ JUAN CARLOS";
        assertTrue(leido.Save());
        // Saving the read-back copy rewrites the existing row: the user still has exactly one
        // client.
        assertEquals(1, SQLite.usuario.getClientes().size());
        assertEquals("PEREZ JUAN CARLOS", Cliente.get(Integer.parseInt(cliente.Codigo())).RazonSocial);
    }
}
