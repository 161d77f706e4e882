/*
 * Follows stored GPS positions, rows of usuarioid 104, from PIN login through the main screen with
 * a stub server. A timer stores the first fix, and actMain uploads the pending row and schedules
 * job 1000. The job stores a new pending row, and the mnuGPS toast shows the last coordinates. A
 * final write must not invalidate a cursor left open by another read.
 */
package ec.ideas.lacteosapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.database.Cursor;
import android.widget.Button;

import ec.ideas.lacteosapp.Devices;
import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.StubServer;
import ec.ideas.lacteosapp.TestApp;
import ec.ideas.lacteosapp.activities.actMain;
import ec.ideas.lacteosapp.mAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionsTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    private static String positions(String where) {
        // The caller's condition is appended after an AND, and the result is the count as a
        // string, for example "1".
        return Devices.value("SELECT count(*) FROM posicion WHERE usuarioid = 104 AND " + where);
    }

    @Test
    public void loginTimerAndLocationJobStorePositionsAndTheMenuShowsThem() throws Exception {
        try (StubServer server = new StubServer()) {
            mAcitivity pin = Robolectric.buildActivity(mAcitivity.class).setup().get();
            TestApp.user(pin, "asesor");
            // The session user is cleared so that only the PIN entry below signs in.
            SQLite.usuario = null;
            // Each digit goes through onNumber on a Button carrying that digit as its text, as a
            // pressed key would.
            for (char digit : "1234".toCharArray()) {
                Button key = new Button(pin);
                key.setText(String.valueOf(digit));
                pin.onNumber(key);
            }
            // The GPS has its first fix only after the login; the timer's tick stores that fix.
            Devices.gps(-0.3312, -78.4478);
            // The timer runs on its own schedule, so the test waits until exactly one row holds
            // the fix set after login.
            TestApp.until(() -> "1".equals(positions("lat = -0.3312 AND lon = -78.4478")));

            // Perfil 10: the main screen uploads the pending position and schedules the location job.
            actMain main = Robolectric.buildActivity(actMain.class, shadowOf(pin).getNextStartedActivity()).setup().get();
            // The upload marks that row estado 1.
            TestApp.until(() -> "1".equals(positions("estado = 1")));
            assertEquals(JobServiceGPS.class.getName(),
                    main.getSystemService(JobScheduler.class).getPendingJob(1000).getService().getClassName());

            Devices.gps(-0.34, -78.45);
            JobServiceGPS job = Robolectric.setupService(JobServiceGPS.class);
            // The job must finish itself and leave the new fix as a row still at estado 0.
            job.onStartJob(null);
            assertTrue(shadowOf(job).getIsJobFinished());
            assertEquals("1", positions("estado = 0 AND lat = -0.34 AND lon = -78.45"));

            shadowOf(main).clickMenuItem(R.id.mnuGPS);
            assertEquals("Coordenadas: Lat: -0.34, Lon: -78.45", ShadowToast.getTextOfLatestToast());

            // the timer's write leaves open the connection of a query the screen is reading
            Cursor usuarios = SQLite.sqlDB.getReadableDatabase().rawQuery("SELECT idusuario FROM usuario", null);
            // The write happens while a cursor from another query on the same helper is open;
            // moveToFirst afterwards must still succeed.
            SQLite.usuario.addPosicion(-0.35, -78.46);
            assertTrue(usuarios.moveToFirst());
            usuarios.close();
        }
    }
}
