/*
 * Represents a person assigned to a route, a row of detalleruta, with address, herd size, pasture,
 * visit order, position and constatacion. Frecuencia.addGanadero copies these fields into a
 * Ganadero.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

public class PersonaRuta extends Persona {
    public static SQLiteDatabase sqLiteDatabase;
    private Ruta ruta;
    public String Direccion;
    public int CabezasGanado;
    public int HectareasPastoraje;
    public int Secuencia;
    public double Lat;
    public double Lon;
    public int Constatacion;
    public String RutaConstata;

    public PersonaRuta(Ruta item) {
        ruta = item;
        Direccion = "";
        CabezasGanado = 0;
        HectareasPastoraje = 0;
        Secuencia = 0;
        Lat = 0.0;
        Lon = 0.0;
        Constatacion = 0;
        RutaConstata = "";
    }

    /**
     * Runs the inherited Guardar first and stops with false if it fails. Only then is the
     * detalleruta row written with INSERT OR REPLACE. The route must be non-null for
     * ruta.Codigo().
     */
    public boolean Save() {
        try {
            if (!this.Guardar()) return false;
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL(
                    "INSERT OR REPLACE INTO detalleruta(rutaid, personaid, direccion, cabezasganado, hectareaspastoraje, secuencia, lat, lon, constatacion, rutaconstata) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{
                    this.ruta.Codigo(),
                    this.Codigo(),
                    this.Direccion,
                    String.valueOf(this.CabezasGanado),
                    String.valueOf(this.HectareasPastoraje),
                    String.valueOf(this.Secuencia),
                    String.valueOf(this.Lat),
                    String.valueOf(this.Lon),
                    String.valueOf(this.Constatacion),
                    this.RutaConstata
            });
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Reads columns by position and leaves indexes 3 and 4 unread. There is no try/catch, so a
     * failing read throws to the caller instead of returning a partial object.
     */
    public static PersonaRuta AsignaDatos(Ruta ruta, Cursor cursor) {
        PersonaRuta Item = new PersonaRuta(ruta);
        Item.IdPersona = cursor.getInt(0);
        Item.RazonSocial = cursor.getString(1);
        Item.Fono = cursor.getString(2);
        Item.Constatacion = cursor.getInt(5);
        Item.Direccion = cursor.getString(6);
        Item.Secuencia = cursor.getInt(7);
        Item.CabezasGanado = cursor.getInt(8);
        Item.HectareasPastoraje = cursor.getInt(9);
        Item.Lat = cursor.getDouble(10);
        Item.Lon = cursor.getDouble(11);
        Item.RutaConstata = cursor.getString(12);
        return Item;
    }
}
