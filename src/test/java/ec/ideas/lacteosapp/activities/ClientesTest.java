/*
 * Robolectric tests that drive the client screens end to end, from the main list through the
 * detail and edit forms, and then read the stored Cliente back to check what was saved. Each test
 * starts a session with Pantallas.sesion; the role passed to it decides which form the add action
 * opens. In these tests, the ventas role opens actClient and the asesor role opens
 * act_RegistroProspecto. Screens are chained by taking the intent each one starts and building the
 * next activity from it. The shared static helpers fill fields and read labels. Validation is
 * checked through toasts, field errors and whether the form finishes.
 */
package ec.ideas.lacteosapp.activities;

import static ec.ideas.lacteosapp.activities.Pantallas.LAT;
import static ec.ideas.lacteosapp.activities.Pantallas.cliente;
import static ec.ideas.lacteosapp.activities.Pantallas.LON;
import static ec.ideas.lacteosapp.activities.Pantallas.escribir;
import static ec.ideas.lacteosapp.activities.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    /**
     * A valid identification number used by most tests; the refusal test uses a number that
     * differs from it only in the last digit, and that number is rejected.
     */
    private static final String CEDULA = "1710034065";

    /**
     * Rows of the main screen are read from lvTareas. For the ventas and emprende sessions this
     * list holds one row ahead of the clients, so the first client sits at index 1.
     */
    private static ListView lista(actMain main) {
        return main.findViewById(R.id.lvTareas);
    }

    /**
     * Robolectric removes the intent from its queue when it hands it back, so each call must come
     * right after the action that starts the screen, and it can be read only once.
     */
    private static Intent siguiente() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchFiltersListAndTapOpensClient() throws Exception {
        Pantallas.sesion("ventas");
        cliente(CEDULA, "LACTEOS DEL VALLE");
        cliente("0912345675", "TIENDA ROSITA");
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        ListView lista = lista(main);
        // Three rows for two stored clients: the two clients plus the leading row of this session.
        assertEquals(3, lista.getAdapter().getCount());

        Pantallas.buscador(main).setQuery("rosita", false);
        // The filter result is waited for rather than read at once, so the count is checked only
        // after the list has taken the query.
        TestApp.until(() -> lista.getAdapter().getCount() == 1);
        assertEquals(1, lista.getAdapter().getCount());

        // After filtering, position 0 is the only row left, TIENDA ROSITA.
        lista.performItemClick(null, 0, 0);
        Intent next = siguiente();
        assertEquals(mClientes.class.getName(), next.getComponent().getClassName());
        mClientes detalle = Robolectric.buildActivity(mClientes.class, next).setup().get();
        assertEquals("0912345675", texto(detalle, R.id.lblNIP));
        assertEquals("TIENDA ROSITA", texto(detalle, R.id.lblRazonSocial));
        assertEquals("AV. AMAZONAS", texto(detalle, R.id.lblDireccion));
    }

    @Test
    public void newClientThroughActClientShowsInListAfterASearch() throws Exception {
        Pantallas.sesion("ventas");
        ActivityController<actMain> main = Robolectric.buildActivity(actMain.class).setup();
        Pantallas.buscador(main.get()).setQuery("zzz", false);
        // Filtering down to nothing and then clearing the query runs the list through a search
        // before the add, so the count of two after the resume shows that the reload is not held
        // back by an earlier filter. The cleared list is back to its single leading row.
        TestApp.until(() -> lista(main.get()).getAdapter().getCount() == 0);
        Pantallas.buscador(main.get()).setQuery("", false);
        TestApp.until(() -> lista(main.get()).getAdapter().getCount() == 1);
        // For the ventas role, the add action starts actClient, as the next assertion checks.
        shadowOf(main.get()).clickMenuItem(R.id.mnuAdd);
        Intent next = siguiente();
        assertEquals(actClient.class.getName(), next.getComponent().getClassName());

        actClient form = Robolectric.buildActivity(actClient.class, next).setup().get();
        escribir(form, R.id.txtNIP, CEDULA);
        escribir(form, R.id.txtRazonSocial, "Lacteos del Valle");
        escribir(form, R.id.txtDireccion, "AV. AMAZONAS");
        // A successful save shows this toast and finishes the form; a refused save does neither,
        // as the refusal tests below check.
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertEquals("Información almacenada sin contratiempos.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // Pausing and resuming the main screen is what reloads the list with the new client.
        main.pause().resume();
        assertEquals(2, lista(main.get()).getAdapter().getCount());
        // Index 1 because row 0 is the leading non-client row.
        Cliente nuevo = (Cliente) lista(main.get()).getAdapter().getItem(1);
        // The name was typed in mixed case but is stored in upper case, and it also appears as
        // NombreComercial.
        assertEquals("LACTEOS DEL VALLE", nuevo.NombreComercial);
        Cliente guardado = Cliente.get(CEDULA);
        assertEquals("LACTEOS DEL VALLE", guardado.RazonSocial);
        // The client takes the latitude of the position that the shared helpers provide, with no
        // coordinate typed on the form.
        assertEquals(LAT, guardado.Lat, 1e-9);
    }

    @Test
    public void prospectTakesGpsAddressAndNextContact() throws Exception {
        Usuario asesor = Pantallas.sesion("asesor");
        // A Robolectric Geocoder is given one fixed address. It is then put into the session's
        // gpsTracker through reflection, so the prospect form fills its address from this result.
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        Address direccion = new Address(Locale.getDefault());
        direccion.setThoroughfare("AV. 6 DE DICIEMBRE");
        direccion.setSubThoroughfare("N34-12");
        direccion.setAdminArea("PICHINCHA");
        direccion.setSubAdminArea("QUITO");
        direccion.setLocality("INAQUITO");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(direccion));
        ReflectionHelpers.setField(asesor.gpsTracker, "geocoder", geocoder);

        ActivityController<actMain> main = Robolectric.buildActivity(actMain.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.mnuAdd);
        Intent next = siguiente();
        assertEquals(act_RegistroProspecto.class.getName(), next.getComponent().getClassName());
        act_RegistroProspecto form = Robolectric.buildActivity(act_RegistroProspecto.class, next).setup().get();
        // The form opens with the address and latitude already filled from the geocoder and the
        // position, before anything is typed.
        assertEquals("AV. 6 DE DICIEMBRE", texto(form, R.id.txtDireccion1));
        assertEquals(String.valueOf(LAT), texto(form, R.id.txtLatitud));

        ((Spinner) form.findViewById(R.id.spTipoDocumento)).setSelection(1);
        escribir(form, R.id.txtNIP, CEDULA);
        escribir(form, R.id.txtApellidos, "perez");
        escribir(form, R.id.txtNombres, "ana");
        escribir(form, R.id.txtNombreComercial, "tienda ana");
        form.findViewById(R.id.btnFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May; the button then shows 07/05/2030
        // in day/month/year order.
        fecha.updateDate(2030, 4, 7);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the date dialog, so the button text has
        // been updated when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/05/2030", texto(form, R.id.btnFecha));
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertTrue(form.isFinishing());

        Cliente guardado = Cliente.get(CEDULA);
        // The stored RazonSocial joins the last names and the first names in that order, in upper
        // case: "perez" and "ana" give PEREZ ANA.
        assertEquals("PEREZ ANA", guardado.RazonSocial);
        assertEquals("07/05/2030", guardado.ProximoContacto);
        assertEquals("AV. 6 DE DICIEMBRE", guardado.Direccion);
        // Province and parish come from the admin area and the locality of the geocoded address.
        assertEquals("PICHINCHA", guardado.Provincia);
        assertEquals("INAQUITO", guardado.Parroquia);
        assertEquals(LON, guardado.Lon, 1e-9);
        main.pause().resume();
        // For the asesor session the list holds only the clients, so the new prospect is row 0 and
        // the only row.
        assertEquals(1, lista(main.get()).getAdapter().getCount());
        assertEquals(CEDULA, ((Cliente) lista(main.get()).getAdapter().getItem(0)).Nip);
    }

    @Test
    public void editThroughActClienteSavesSameClient() throws Exception {
        Pantallas.sesion("emprende");
        cliente(CEDULA, "LACTEOS DEL VALLE");
        actMain main = Robolectric.buildActivity(actMain.class).setup().get();
        // Position 1 is the first client, because of the leading row of the emprende list.
        lista(main).performItemClick(null, 1, 1);
        ActivityController<mClientes> detalle = Robolectric.buildActivity(mClientes.class, siguiente()).setup();
        shadowOf(detalle.get()).clickMenuItem(R.id.mnuEdit);
        Intent next = siguiente();
        assertEquals(actCliente.class.getName(), next.getComponent().getClassName());

        actCliente form = Robolectric.buildActivity(actCliente.class, next).setup().get();
        assertEquals(CEDULA, texto(form, R.id.txtNIP));
        escribir(form, R.id.txtRazonSocial, "lacteos del valle sur");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertTrue(form.isFinishing());

        // Resuming the detail screen reloads it, so its label shows the edited name.
        detalle.pause().resume();
        assertEquals("LACTEOS DEL VALLE SUR", texto(detalle.get(), R.id.lblRazonSocial));
        assertEquals("LACTEOS DEL VALLE SUR", Cliente.get(CEDULA).RazonSocial);
        // The saved client carries document type "05", the value the edit form stores for this
        // record.
        assertEquals("05", Cliente.get(CEDULA).TipoDocumento);
        // The user's client count is still two after the edit, so the save replaced the existing
        // record and did not add a second one.
        assertEquals(2, SQLite.usuario.getClientes().size());
    }

    @Test
    public void editThroughActClientKeepsTheDocumentType() throws Exception {
        Pantallas.sesion("ventas");
        // The client is stored first with type "04". It is then handed to actClient through its
        // static field before the activity is built, so the form opens in edit mode on this
        // record.
        Cliente ruc = cliente("1712345675001", "VITERI CASTRO PABLO");
        ruc.TipoDocumento = "04";
        ruc.Save();
        actClient.cliente = ruc;
        actClient form = Robolectric.buildActivity(actClient.class).setup().get();
        escribir(form, R.id.txtfono2, "0999999999");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertTrue(form.isFinishing());
        // Saving from actClient keeps the stored document type, while the changed phone is
        // written.
        assertEquals("04", Cliente.get("1712345675001").TipoDocumento);
        assertEquals("0999999999", Cliente.get("1712345675001").Fono2);
    }

    @Test
    public void clientFormRefusesEmptyOrInvalidIdentification() throws Exception {
        Pantallas.sesion("ventas");
        actClient form = Robolectric.buildActivity(actClient.class).setup().get();
        escribir(form, R.id.txtRazonSocial, "LACTEOS DEL VALLE");
        escribir(form, R.id.txtDireccion, "AV. AMAZONAS");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        // With no number typed, the toast lists the missing NIP field.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-   NIP"));
        // This number differs from CEDULA only in its last digit and is refused as invalid; no
        // record is stored and the form stays open.
        escribir(form, R.id.txtNIP, "1710034066");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Número de identificación no válido"));
        assertFalse(form.isFinishing());
        assertNull(Cliente.get("1710034066"));
    }

    @Test
    public void prospectFormRefusesMissingTypeOrNumber() throws Exception {
        Pantallas.sesion("asesor");
        act_RegistroProspecto form = Robolectric.buildActivity(act_RegistroProspecto.class).setup().get();
        escribir(form, R.id.txtNIP, CEDULA);
        // With no document type picked, the toast about the type comes first, even though a valid
        // number is filled in.
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertEquals("Debe especificar el tipo de identificación.", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spTipoDocumento)).setSelection(1);
        // Once a type is chosen, a blank number is reported as an error on the field itself, not
        // in a toast.
        escribir(form, R.id.txtNIP, " ");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        TextView nip = form.findViewById(R.id.txtNIP);
        assertEquals("Debe especificar el número de identificación.", nip.getError().toString());
        // An invalid number on the prospect form also shows its message as a field error, and the
        // form does not finish.
        escribir(form, R.id.txtNIP, "0999999999");
        shadowOf(form).clickMenuItem(R.id.mnusave);
        assertEquals("Número de identificación no válido.", nip.getError().toString());
        assertFalse(form.isFinishing());
    }
}
