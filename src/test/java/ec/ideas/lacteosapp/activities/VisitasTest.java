/*
 * Adds a field visit from the main screen's menu and then edits it from the list, with the session
 * and GPS fix set up by Pantallas.sesion. The form reached through each started intent is filled
 * and confirmed with mnuOK. The main screen is then paused and resumed so its list reloads. The
 * checks show the visit keeps the fix's latitude and its type, and that saving an edit changes the
 * one stored visit instead of adding another.
 */
package ec.ideas.lacteosapp.activities;

import static ec.ideas.lacteosapp.activities.Pantallas.LAT;
import static ec.ideas.lacteosapp.activities.Pantallas.escribir;
import static ec.ideas.lacteosapp.activities.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.VisitaCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitasTest {
    /**
     * Takes the next intent from the application, so it finds the intent whichever screen started
     * it.
     */
    private static Intent siguiente() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void addedVisitShowsInListAndOpensForEditing() throws Exception {
        Pantallas.sesion("tecnico");
        ActivityController<actMain> main = Robolectric.buildActivity(actMain.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.mnuAddActividad);
        // The type spinner is then set to position 1, which the saved visit stores as Tipo 2.
        actRegistraVisitaGanadero form = Robolectric.buildActivity(actRegistraVisitaGanadero.class, siguiente())
                .setup().get();
        ((Spinner) form.findViewById(R.id.lstTipo)).setSelection(1);
        escribir(form, R.id.txtNIP, "1710034065");
        escribir(form, R.id.txtNombresGanadero, "JUAN PEREZ");
        escribir(form, R.id.txtObservacion, "PRIMERA VISITA");
        escribir(form, R.id.txtHectareas, "12.5");
        escribir(form, R.id.txtNumeroVacas, "30");
        shadowOf(form).clickMenuItem(R.id.mnuOK);
        assertEquals("Información almacenada sin contratiempos.", ShadowToast.getTextOfLatestToast());
        // Saving shows the toast and closes the form.
        assertTrue(form.isFinishing());

        // Pausing and resuming lets the list pick up the new visit.
        main.pause().resume();
        ListView lista = main.get().findViewById(R.id.lvTareas);
        assertEquals(1, lista.getAdapter().getCount());
        VisitaCliente visita = (VisitaCliente) lista.getAdapter().getItem(0);
        assertEquals("JUAN PEREZ", visita.RazonSocial);
        assertEquals(2, visita.Tipo);
        // The visit takes its latitude from the GPS fix set in sesion.
        assertEquals(LAT, visita.Lat, 1e-9);

        // Clicking the first row opens the stored visit in the form with its fields filled.
        lista.performItemClick(null, 0, 0);
        form = Robolectric.buildActivity(actRegistraVisitaGanadero.class, siguiente()).setup().get();
        assertEquals("12.5", texto(form, R.id.txtHectareas));
        assertEquals("30", texto(form, R.id.txtNumeroVacas));
        escribir(form, R.id.txtObservacion, "SEGUNDA VISITA");
        shadowOf(form).clickMenuItem(R.id.mnuOK);
        main.pause().resume();
        List<VisitaCliente> guardadas = VisitaCliente.getAll();
        // Still one visit, now with the new observation and the same type.
        assertEquals(1, guardadas.size());
        assertEquals("SEGUNDA VISITA", guardadas.get(0).Observacion);
        assertEquals(2, guardadas.get(0).Tipo);
        assertEquals(1, lista.getAdapter().getCount());
    }
}
