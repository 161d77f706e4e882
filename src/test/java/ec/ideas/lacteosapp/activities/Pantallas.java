/*
 * Shared helpers for the screen tests. sesion clears the static fields through which the screens
 * pass a client or a visit. It grants both location permissions, enables the GPS provider with a
 * last known fix at LAT, LON, and then logs the given user in, so it must run before any screen is
 * built. cliente stores a client at that same place. buscador finds the search box by walking the
 * window's views with buscar, and texto and escribir read and set a TextView's text by id.
 */
package ec.ideas.lacteosapp.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Usuario;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Set-up shared by the screen tests of this package: a session user of the stand-in server's data
 * with the GPS at a fixed place, and the statics the screens hand records through cleared.
 */
final class Pantallas {
    /**
     * Used for both the GPS fix and the stored clients, so a test can compare a saved position
     * with LAT.
     */
    static final double LAT = -0.1807, LON = -78.4678;

    /**
     * Only static helpers; no instances.
     */
    private Pantallas() {
    }

    static Usuario sesion(String usuario) throws Exception {
        TestApp.reset();
        actClient.cliente = null;
        actCliente.cliente = null;
        act_RegistroProspecto.cliente = null;
        mClientes.cliente = null;
        actRegistraVisitaGanadero.visitaCliente = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen asks for location, so both permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is returned as the last known GPS location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A bare Activity is enough as the context for the login.
        return TestApp.user(Robolectric.buildActivity(Activity.class).get(), usuario);
    }

    /** A client of the session user, saved as the client forms save it. */
    static Cliente cliente(String nip, String razonSocial) {
        Cliente cliente = new Cliente(SQLite.usuario);
        cliente.TipoDocumento = "05";
        cliente.Nip = nip;
        cliente.RazonSocial = razonSocial;
        cliente.NombreComercial = razonSocial;
        cliente.Direccion = "AV. AMAZONAS";
        cliente.Fono1 = "022222222";
        cliente.Lat = LAT;
        cliente.Lon = LON;
        // Fails the calling test at once if the client is not stored.
        assertTrue(cliente.Save());
        return cliente;
    }

    /** The action view of the search item in the screen's action bar, once the bar has its menu. */
    static SearchView buscador(Activity activity) {
        // Runs pending main looper work so the action bar has built its menu.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar barra = buscar(activity.getWindow().getDecorView(), Toolbar.class);
        // The screen must have a Toolbar with a search item, or this throws.
        return (SearchView) barra.getMenu().findItem(R.id.search).getActionView();
    }

    /**
     * Depth-first search from view, checking the view itself before its children in order; returns
     * the first match, or null when none matches.
     */
    static <T extends View> T buscar(View view, Class<T> clase) {
        if (clase.isInstance(view)) return clase.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T hallado = buscar(((ViewGroup) view).getChildAt(i), clase);
                if (hallado != null) return hallado;
            }
        }
        return null;
    }

    /**
     * The id must name a TextView; EditText and Button views qualify.
     */
    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void escribir(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }
}
