/*
 * Records a GPS position. addPosicion stores a point with the current time in the posicion table,
 * and Map builds request fields for sending a position.
 */
package ec.ideas.lacteosapp.models;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.HashMap;

public class Posicion{
    
    public int IdPosicion=0;
    public int user=0;
    public Double Lat;
    public Double Lon;
    public String FechaHora;
    public int Estado;
    public static SQLiteDatabase sqLiteDatabase;


    public Posicion() {
        Lat = Lon =0.0;
        FechaHora = "";
        Estado = 0;

    }

    /**
     * The user name comes from the caller, but the password is always read from SQLite.usuario.
     * The constructor's 0.0 defaults keep Lat.toString() from failing.
     */
    public HashMap<String, String> Map(String user) {
        HashMap<String, String> nMap = new HashMap<String, String>();
        nMap.put("usuario", user);
        nMap.put("clave", SQLite.usuario.Clave);
        nMap.put("lat", Lat.toString());
        nMap.put("lon", Lon.toString());
        nMap.put("fechaapp", FechaHora);
        return nMap;
    }

    /**
     * The parameters Lat and Lon shadow the fields, so the stored values come from the arguments,
     * not from this instance. The row is stamped with the current time to the minute and estado
     * "0". Any exception is logged and swallowed.
     */
    public void addPosicion( Integer idUser, Double Lat, Double Lon){
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO posicion(usuarioid, lat, lon, fechahora, estado) values(?, ?, ?, ?, ?)", new String[]{
                            idUser.toString(), Lat.toString(), Lon.toString(), Utils.getDateFormat("yyyy-MM-dd HH:mm"), "0"});
            sqLiteDatabase.close();
            Log.d("TAG"," User: "+idUser+". Se agregó la posicion -> Lat: "+Lat+" - Lon: "+Lon);

        } catch (Exception ec) {
            ec.printStackTrace();
            Log.d("TAG",ec.getMessage());
        }
    }

}
