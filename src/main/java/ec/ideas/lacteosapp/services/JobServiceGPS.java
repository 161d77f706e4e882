/*
 * The job that actMain schedules for Perfil 10: it stores the current position of the logged-in
 * user as a pending posicion row (estado 0), which actMain.loadPosicion uploads later. The work is
 * one quick read and insert, done before onStartJob returns. Without a logged-in user (the job can
 * outlive the session) nothing is stored.
 */
package ec.ideas.lacteosapp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Posicion;
import ec.ideas.lacteosapp.models.Usuario;

public class JobServiceGPS extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Usuario usuario = SQLite.usuario;
        if (usuario != null) {
            GPSTracker gps = usuario.gpsTracker;
            gps.getLastKnownLocation();
            new Posicion().addPosicion(usuario.IdUsuario, gps.getLatitude(), gps.getLongitude());
        }
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
