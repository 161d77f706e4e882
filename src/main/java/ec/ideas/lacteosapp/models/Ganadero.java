/*
 * Represents one producer's entry in a frequency: a persona row joined to its detallefrecuencia
 * values, which are litres, cheese pounds, position, capture date and state. Frecuencia creates
 * the instances, through the package-private constructor or AsignaDatos. Save writes the entry
 * back under the owning frequency's id, and Map builds request fields that include the stored
 * user's credentials.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

import java.util.HashMap;

public class Ganadero extends Persona {
    /**
     * A static handle shared by all instances and replaced on each Save call.
     */
    public static SQLiteDatabase sqLiteDatabase;
    private Frecuencia frecuencia;
    public Double Litros;
    public Double Librasquesoduro;
    public Double Lat;
    public Double Lon;
    public String Direccion;
    public String FechaCaptacion;
    public int Estado;
    public int Constatacion;

    /**
     * The measurement fields start at 0.0, so Save and Map write "0.0" instead of failing on null
     * boxed Doubles.
     */
    Ganadero(Frecuencia item) {
        frecuencia = item;
        Litros = Librasquesoduro = Lat = Lon = 0.0;
        Direccion = "";
        Estado = 0;
        Constatacion = 0;
        NombreConstatacion = "";
        FechaCaptacion = "";
    }

    public Frecuencia getFrecuencia() {
        return frecuencia;
    }
    public String NombreConstatacion;

    /**
     * Writes with INSERT OR REPLACE, using the frequency's numeric id and this person's Codigo().
     * Needs a non-null frecuencia and returns false only on SQLException.
     */
    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detallefrecuencia(frecuenciaid, personaid, constatacion, direccion, " +
                    "litros, lat, lon, estado, fechacaptacion, librasquesoduro) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{
                    this.frecuencia.Codigo(),
                    this.Codigo(),
                    String.valueOf(this.Constatacion),
                    this.Direccion,
                    String.valueOf(this.Litros),
                    String.valueOf(Lat),
                    String.valueOf(Lon),
                    String.valueOf(Estado),
                    FechaCaptacion,
                    String.valueOf(Librasquesoduro)});
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Indexes 0 to 4 come from the persona columns; 5 and 6 are not read. Index 15 goes into
     * NombreConstatacion. A read that throws is caught, so the instance comes back with the fields
     * set before that read.
     */
    public static Ganadero AsignaDatos(Frecuencia frecuencia, Cursor cursor) {
        Ganadero Item = null;
        try {
            Item = new Ganadero(frecuencia);
            Item.IdPersona = cursor.getInt(0);
            Item.RazonSocial = cursor.getString(1);
            Item.Fono = cursor.getString(2);
            Item.Estadoproducequeso = cursor.getInt(3);
            Item.Estadoproduceleche = cursor.getInt(4);
            Item.Constatacion = cursor.getInt(7);
            Item.Direccion = cursor.getString(8);
            Item.Litros = cursor.getDouble(9);
            Item.Lat = cursor.getDouble(10);
            Item.Lon = cursor.getDouble(11);
            Item.Estado = cursor.getInt(12);
            Item.FechaCaptacion = cursor.getString(13);
            Item.Librasquesoduro = cursor.getDouble(14);
            Item.NombreConstatacion = cursor.getString(15);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return Item;
    }

    /**
     * Returns null when there is no owning frequency. Otherwise, SQLite.usuario is read for the
     * login fields.
     */
    public HashMap<String, String> Map() {
        if (this.frecuencia == null) {
            return null;
        }
        HashMap<String, String> nMap = new HashMap<String, String>();
        nMap.put("usuario", SQLite.usuario.Usuario);
        nMap.put("clave", SQLite.usuario.Clave);
        nMap.put("frecuenciaid", this.frecuencia.Codigo);
        nMap.put("personaid", String.valueOf(this.IdPersona));
        nMap.put("litros", String.valueOf(this.Litros));
        nMap.put("librasquesoduro", String.valueOf(this.Librasquesoduro));
        nMap.put("lat", String.valueOf(this.Lat));
        nMap.put("lon", String.valueOf(this.Lon));
        nMap.put("constatacion", String.valueOf(this.Constatacion));
        nMap.put("fechacaptacion", String.valueOf(this.FechaCaptacion));
        return nMap;
    }
}
