/*
 * Models a client visit stored in the local table visitascliente. Guardar inserts or replaces a
 * visit, and changeEstado sets its estado to 1. getAll returns only estado 0 rows, so a visit
 * drops out of that list once it is marked. ToJSon builds the JSON body of one visit from its
 * descriptive fields and location, leaving out the id and estado.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitaCliente {
    public int IdVisita = 0;
    public String Nip;
    public String RazonSocial = "";
    public String Fonos = "";
    public String Observacion = "";
    public int Estado = 0;
    public Double Lat;
    public Double Lon;
    public int Tipo;
    public Double Hectareas;
    public int NumeroVacas;
    public String NumeroGuia;

    /**
     * Shared static connection; each method reassigns it before running its query.
     */
    static SQLiteDatabase sqLiteDatabase;

    /**
     * A new visit starts with IdVisita 0, zero coordinates and counts, and an empty guide number.
     * Nip is left null.
     */
    public VisitaCliente(){
        this.Lat = 0.0;
        this.Lon = 0.0;
        this.Tipo = 0;
        this.Hectareas = 0.0;
        this.NumeroVacas = 0;
        this.NumeroGuia = "";
    }

    /**
     * When IdVisita is 0, the id column is bound as null rather than "0", so a new visit carries
     * no explicit id. A nonzero id replaces the row with a conflicting key. Numbers are bound as
     * text through String.valueOf.
     */
    public boolean Guardar(){
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL(
                    "INSERT OR REPLACE INTO visitascliente(idvisita, nip, razonsocial, fonos, observacion, estado,lat,lon,tipo,hectareas,numerovacas, numeroguia) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{
                            this.IdVisita != 0 ? String.valueOf(this.IdVisita) : null,
                            this.Nip,
                            this.RazonSocial,
                            this.Fonos,
                            this.Observacion,
                            String.valueOf(this.Estado),
                            String.valueOf(this.Lat),
                            String.valueOf(this.Lon),
                            String.valueOf(this.Tipo),
                            String.valueOf(this.Hectareas),
                            String.valueOf(this.NumeroVacas),
                            this.NumeroGuia
                    }
            );
            sqLiteDatabase.close();

            return true;
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks this visit with estado 1 by IdVisita, which removes it from the rows getAll returns.
     */
    public boolean changeEstado(){
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL(
                    "UPDATE visitascliente set estado = 1 WHERE idvisita = ?",
                    new String[]{
                            String.valueOf(this.IdVisita)
                    }
            );
            sqLiteDatabase.close();

            return true;
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Column 5 is skipped; the reads assume estado is at index 6 and the later fields follow it,
     * which differs from the insert order.
     */
    public static VisitaCliente get(int Cod){
        VisitaCliente item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM visitascliente WHERE idvisita = ?", new String[]{String.valueOf(Cod)});
        if (data.moveToFirst()){
            item = new VisitaCliente();
            item.IdVisita = data.getInt(0);
            item.Nip = data.getString(1);
            item.RazonSocial = data.getString(2);
            item.Fonos = data.getString(3);
            item.Observacion = data.getString(4);
            item.Estado = data.getInt(6);
            item.Lat = data.getDouble(7);
            item.Lon = data.getDouble(8);
            item.Tipo = data.getInt(9);
            item.Hectareas = data.getDouble(10);
            item.NumeroVacas = data.getInt(11);
            item.NumeroGuia = data.getString(12);
        }
        data.close();
        return item;
    }

    /**
     * Uses the same column positions as get, for every row with estado 0. Returns an empty list
     * when there are none.
     */
    public static ArrayList<VisitaCliente> getAll(){
        ArrayList<VisitaCliente> items = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM visitascliente WHERE estado = 0", null);
        if (data.moveToFirst()){
            do{
                VisitaCliente item = new VisitaCliente();
                item.IdVisita = data.getInt(0);
                item.Nip = data.getString(1);
                item.RazonSocial = data.getString(2);
                item.Fonos = data.getString(3);
                item.Observacion = data.getString(4);
                item.Estado = data.getInt(6);
                item.Lat = data.getDouble(7);
                item.Lon = data.getDouble(8);
                item.Tipo = data.getInt(9);
                item.Hectareas = data.getDouble(10);
                item.NumeroVacas = data.getInt(11);
                item.NumeroGuia = data.getString(12);
                items.add(item);
            }while (data.moveToNext());
        }
        data.close();
        return items;
    }

    /**
     * Numeric fields are sent as strings. Because JSONObject.put with a null value removes the
     * key, a null Nip or NumeroGuia leaves that key out. Returns an empty string if building the
     * JSON throws.
     */
    public String ToJSon(){
        JSONObject json = new JSONObject();
        try{
            json.put("nip",this.Nip);
            json.put("razonsocial",this.RazonSocial);
            json.put("fonos", this.Fonos);
            json.put("observacion",this.Observacion);
            json.put("lat", String.valueOf(this.Lat));
            json.put("lon", String.valueOf(this.Lon));
            json.put("tipo", String.valueOf(this.Tipo));
            json.put("hectareas", String.valueOf(this.Hectareas));
            json.put("numerovacas", String.valueOf(this.NumeroVacas));
            json.put("numeroguia", this.NumeroGuia);
            return json.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return "";
    }
}
