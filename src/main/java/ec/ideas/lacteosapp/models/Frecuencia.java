/*
 * Keeps one frequency row of the frecuencia table, linked to a Ruta, together with its list of
 * Ganadero entries drawn from detallefrecuencia. Guardar writes the header row. checkGanaderos
 * fills detallefrecuencia from the route's detalleruta rows, and the getGanaderos overloads read
 * those rows back into Ganaderos. ToJSon and Map turn the frequency into request data. Every
 * database method fetches a database from SQLite.sqlDB into the static sqLiteDatabase field and
 * closes it before it returns.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frecuencia {
    /**
     * Shared by every Frecuencia instance and overwritten by each database method, so it only
     * holds the handle of the call now running.
     */
    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Estado is not set here and keeps Java's default of 0.
     */
    public Frecuencia(Ruta ruta) {
        IdFrecuencia = 0;
        Codigo = "";
        RutaFrecuencia = ruta;
        Usuario = 0;
        Ganaderos = new ArrayList<>();
    }

    public Frecuencia() {
        IdFrecuencia = 0;
        Codigo = "";
        RutaFrecuencia = null;
        Usuario = 0;
        Ganaderos = new ArrayList<Ganadero>();
    }

    public int IdFrecuencia;
    public String Codigo;
    public Ruta RutaFrecuencia;
    public int Usuario;
    public ArrayList<Ganadero> Ganaderos;
    public int Estado;

    /**
     * Gives the numeric id as text, which is the key used in SQL and by Ganadero rows. The Codigo
     * field is a separate text column.
     */
    public String Codigo() {
        return String.valueOf(IdFrecuencia);
    }

    /**
     * Returns false only on SQLException. A null RutaFrecuencia throws from
     * RutaFrecuencia.Codigo() and is not caught here.
     */
    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // An id of 0 means a new row, so the INSERT leaves idfrecuencia out and then takes the
            // id from SQLite.sqlDB.getLastId(). Any other id is written with INSERT OR REPLACE
            // under that same id.
            if (this.IdFrecuencia == 0) {
                sqLiteDatabase.execSQL("INSERT INTO frecuencia( codigo, rutaid, usuarioid, estado) values(?, ?, ?, ?)", new String[]{
                        this.Codigo, this.RutaFrecuencia.Codigo(), String.valueOf(this.Usuario), String.valueOf(Estado)
                });
                IdFrecuencia = SQLite.sqlDB.getLastId();
            } else {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO frecuencia(idfrecuencia, codigo, rutaid, usuarioid, estado) values(?, ?, ?, ?, ?)", new String[]{
                        this.Codigo(), this.Codigo, this.RutaFrecuencia.Codigo(), String.valueOf(this.Usuario), String.valueOf(Estado)
                });
            }
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Replaces Ganaderos with a new list and fills it from the joined rows. On SQLException it
     * returns null, while the field keeps the new list, which may be empty or partly filled.
     */
    public List<Ganadero> getGanaderos() {
        Ganaderos = new ArrayList<Ganadero>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Ganadero.AsignaDatos maps columns by position, so the order persona.* then
            // detallefrecuencia.* must match the indexes it reads.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT persona.*, detallefrecuencia.* FROM persona INNER JOIN detallefrecuencia ON persona.idpersona = detallefrecuencia.personaid where detallefrecuencia.frecuenciaid = ?", new String[]{this.Codigo()});
            if (cursor.moveToFirst()) {
                do {
                    Ganadero Item = Ganadero.AsignaDatos(this, cursor);
                    if (Item != null) Ganaderos.add(Item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
            return Ganaderos;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * The Estado parameter shadows the field and filters detail rows by their own estado. Results
     * are sorted by razonsocial.
     */
    public List<Ganadero> getGanaderos(int Estado) {
        // Clears the current list in place, so any caller still holding the Ganaderos list sees it
        // emptied and then refilled.
        Ganaderos.clear();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Joins detalleruta on both personaid and constatacion and adds rutaconstata as the
            // last column, after persona.* and detallefrecuencia.*.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT persona.*, detallefrecuencia.*, detalleruta.rutaconstata FROM persona " +
                    "INNER JOIN detallefrecuencia ON persona.idpersona = detallefrecuencia.personaid " +
                    "INNER JOIN detalleruta ON detallefrecuencia.personaid = detalleruta.personaid and detallefrecuencia.constatacion = detalleruta.constatacion " +
                    "where detallefrecuencia.frecuenciaid = ? and detallefrecuencia.estado = ? ORDER BY persona.razonsocial", new String[]{this.Codigo(), String.valueOf(Estado)});
            if (cursor.moveToFirst()) {
                do {
                    Ganadero Item = Ganadero.AsignaDatos(this, cursor);
                    if (Item != null) Ganaderos.add(Item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
            return Ganaderos;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Brings detallefrecuencia in line with the route, and the order of the two statements
     * matters. First, rows still at estado 0 for this frequency are dropped. Then one zeroed row
     * is added for each detalleruta row of the route whose (personaid, constatacion) pair has no
     * row left. Example: the route lists persons A and B, and only B has an estado 1 row. B's row
     * is kept, and A gets a new row with litros, lat, lon and estado all 0.
     */
    public boolean checkGanaderos() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("DELETE FROM detallefrecuencia WHERE estado = 0 and frecuenciaid = ?", new String[]{this.Codigo()});
            sqLiteDatabase.execSQL("INSERT INTO detallefrecuencia(frecuenciaid, personaid, direccion, litros, lat, lon, estado, constatacion) " +
                    "SELECT ?, detalleruta.personaid, detalleruta.direccion, 0, 0, 0, 0, detalleruta.constatacion FROM detalleruta LEFT JOIN " +
                    "(select * from detallefrecuencia where detallefrecuencia.frecuenciaid = ?) as dt on detalleruta.personaid = dt.personaid and detalleruta.constatacion = dt.constatacion " +
                    "WHERE detalleruta.rutaid = ? AND dt.personaid IS NULL", new String[]{this.Codigo(), this.Codigo(), this.RutaFrecuencia.Codigo()});
            sqLiteDatabase.close();
            return true;
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        // Reached only when any exception was caught, including one from a null RutaFrecuencia.
        return false;
    }

    /**
     * Copies the route person's identity, address and constatacion into a new Ganadero for this
     * frequency. The entry is added to Ganaderos only after Save succeeds.
     */
    public boolean addGanadero(PersonaRuta Item) {

        Ganadero ganadero = new Ganadero(this);
        ganadero.IdPersona = Item.IdPersona;
        ganadero.RazonSocial = Item.RazonSocial;
        ganadero.Fono = Item.Fono;
        ganadero.Direccion = Item.Direccion;
        ganadero.Constatacion = Item.Constatacion;

        if (ganadero.Save()) {
            Ganaderos.add(ganadero);
            return true;
        }
        return false;
    }

    /**
     * Returns null when no row has that id. The ruta argument is only used in the constructor,
     * because AsignaDatos then replaces RutaFrecuencia with Ruta.get on column 2.
     */
    public static Frecuencia get(Ruta ruta, int Codigo) {
        Frecuencia Item = null;
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia WHERE idfrecuencia = " + Codigo, null);
        if (cursor.moveToFirst()) {
            Item = AsignaDatos(ruta, cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return Item;
    }

    /**
     * Reads columns by position: 0 idfrecuencia, 1 codigo, 2 rutaid, 3 usuarioid, 4 estado. The
     * instance exists before any read, so a read that throws is caught and the object is returned
     * partly filled rather than as null.
     */
    public static Frecuencia AsignaDatos(Ruta ruta, Cursor cursor) {
        Frecuencia Item = null;
        try {
            Item = new Frecuencia(ruta);
            Item.IdFrecuencia = cursor.getInt(0);
            Item.Codigo = cursor.getString(1);
            Item.RutaFrecuencia = Ruta.get(cursor.getInt(2));
            Item.Usuario = cursor.getInt(3);
            Item.Estado = cursor.getInt(4);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return Item;
    }

    public static Frecuencia AsignaDatos(Cursor cursor) {
        Frecuencia Item = null;
        try {
            Item = new Frecuencia();
            Item.IdFrecuencia = cursor.getInt(0);
            Item.Codigo = cursor.getString(1);
            Item.RutaFrecuencia = Ruta.get(cursor.getInt(2));
            Item.Usuario = cursor.getInt(3);
            Item.Estado = cursor.getInt(4);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return Item;
    }

    /**
     * Needs a non-null ruta for its Codigo(). Returns an empty list when the route has no
     * frequencies.
     */
    public static List<Frecuencia> getAll(Ruta ruta) {
        List<Frecuencia> Items = new ArrayList<Frecuencia>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia WHERE rutaid = ?", new String[]{ruta.Codigo()});
        if (cursor.moveToFirst()) {
            do {
                Frecuencia Item = AsignaDatos(ruta, cursor);
                if (Item != null) Items.add(Item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return Items;
    }

    /**
     * The "idfrecuencia" key takes the Codigo text field, not the numeric id, and "choferid" takes
     * Usuario.
     */
    public HashMap<String, String> Map() {
        if (this.RutaFrecuencia == null) {
            return null;
        }
        HashMap<String, String> nMap = new HashMap<String, String>();
        nMap.put("idfrecuencia", this.Codigo);
        nMap.put("rutaid", this.RutaFrecuencia.Codigo());
        nMap.put("choferid", String.valueOf(this.Usuario));
        return nMap;
    }

    /**
     * Returns "" only on JSONException. A null RutaFrecuencia throws before that point and is not
     * caught.
     */
    public String ToJSon() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray;
            jsonObject.put("idfrecuencia", Codigo);
            jsonObject.put("rutaid", RutaFrecuencia.Codigo());
            jsonObject.put("choferid", String.valueOf(Usuario));
            jsonArray = new JSONArray();
            for (Ganadero item : Ganaderos) {
                JSONObject nMap = new JSONObject();
                // Each detail's frecuenciaid comes from the Codigo field of the frequency that
                // owns the Ganadero.
                nMap.put("frecuenciaid", item.getFrecuencia().Codigo);
                nMap.put("personaid", String.valueOf(item.IdPersona));
                nMap.put("litros", String.valueOf(item.Litros));
                nMap.put("librasquesoduro", String.valueOf(item.Librasquesoduro));
                nMap.put("lat", String.valueOf(item.Lat));
                nMap.put("lon", String.valueOf(item.Lon));
                nMap.put("constatacion", String.valueOf(item.Constatacion));
                nMap.put("fechacaptacion", item.FechaCaptacion);
                jsonArray.put(nMap);
            }
            jsonObject.put("detalle", jsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
