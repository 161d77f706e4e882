/*
 * Maps rows of the ruta table to Ruta objects and writes them back, and reaches related data: the
 * persons linked to a route through detalleruta, and frecuencia rows for the route with estado 0.
 * Every method takes a database from SQLite.sqlDB and stores it in the static sqLiteDatabase,
 * which all instances share. It runs its SQL and closes that database before returning, so no
 * connection stays open between calls. createFrecuencia builds a new Frecuencia by saving it,
 * assigning its code and saving it again.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

import java.util.ArrayList;
import java.util.List;

public class Ruta {
    /**
     * Shared by every Ruta and by the static methods; each call overwrites it and closes it, so it
     * never keeps a database open between calls.
     */
    public static SQLiteDatabase sqLiteDatabase;

    public int IdRuta = 0;
    public String Nombre = "";
    public String Ubicacion = "";
    public String HoraInicio = "";
    public String HoraLlegada = "";
    public String Frecuencia = "";
    public int Usuario = 0;

    public ArrayList<PersonaRuta> Ganaderos = new ArrayList<>();

    public String Codigo() {
        return String.valueOf(IdRuta);
    }

    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // INSERT OR REPLACE lets the same call create a route or overwrite a conflicting row;
            // an SQLException makes Guardar return false instead of throwing.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO ruta(idruta, nombre, ubicacion, horainicio, horallegada, frecuencia, usuario) values(?, ?, ?, ?, ?, ?, ?)",
                    new String[] {
                            String.valueOf(IdRuta),
                            Nombre,
                            Ubicacion,
                            HoraInicio,
                            HoraLlegada,
                            Frecuencia,
                            String.valueOf(Usuario)
                    }
            );
            sqLiteDatabase.close();

            return true;
        } catch (SQLException ex){
            return false;
        }
    }

    public boolean GuardarGanaderos() {
        for (Persona Item : Ganaderos) {
        }
        return false;
    }

    public List<PersonaRuta> getPersonas() {
        // Replaced with a fresh list so rows from an earlier call never pile up; the list returned
        // is this same field.
        Ganaderos = new ArrayList<>();

        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Joins persona to detalleruta so only persons linked to this route's IdRuta come
            // back; zero matches give an empty list, and an SQLException gives null.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM persona inner join detalleruta on persona.idpersona = detalleruta.personaid where detalleruta.rutaid = ?",
                    new String[] {
                            String.valueOf(IdRuta)
                    }
                );

            if (cursor.moveToFirst())
                do {
                    PersonaRuta Item = PersonaRuta.AsignaDatos(this, cursor);
                    // Rows that PersonaRuta.AsignaDatos cannot map come back null and are skipped.
                    if (Item != null)
                        Ganaderos.add(Item);
                } while (cursor.moveToNext());

            cursor.close();
            sqLiteDatabase.close();

            return Ganaderos;
        }
        catch (SQLException ex){
            return null;
        }
    }

    public static boolean clear(Usuario pUsuario) {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Detail rows are deleted first because their subquery finds the user's routes through
            // the ruta rows, which the next statement removes.
            sqLiteDatabase.execSQL("DELETE FROM detalleruta WHERE rutaid IN (SELECT idruta FROM ruta WHERE usuario = ?)",
                    new String[]{
                            pUsuario.Codigo()
                    }
            );

            sqLiteDatabase.execSQL("DELETE FROM ruta WHERE usuario = ?",
                    new String[]{
                            pUsuario.Codigo()
                    }
            );
            sqLiteDatabase.close();
            return true;
        } catch (SQLException ex){
            return false;
        }
    }

    public boolean hasFrecuencia(){
        boolean resp = false;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // True only when at least one frecuencia row for this route still has estado 0; any
            // error is printed and yields false.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia " +
                    "WHERE rutaid = ? AND estado = 0", new String[]{ Codigo() });
            resp = cursor.moveToFirst();
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resp;
    }

    public Frecuencia getFrecuencia(){
        Frecuencia resp = null;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia " +
                    "WHERE rutaid = ? AND estado = 0", new String[]{ Codigo() });
            // Only the first matching row is mapped; the result is null when no row matches or the
            // query fails.
            if(cursor.moveToFirst())
                resp = ec.ideas.lacteosapp.models.Frecuencia.AsignaDatos(this, cursor);
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resp;
    }

    public Frecuencia createFrecuencia(){
        Frecuencia resp = new Frecuencia(this);
        resp.Usuario = SQLite.usuario.IdUsuario;
        // The first save comes before the code is built because the code uses resp.IdFrecuencia;
        // the second save stores the finished code and whatever checkGanaderos changed.
        resp.Guardar();
        // Both parts are left-padded with zeros to a minimum width: Autorizacion 7 and
        // IdFrecuencia 12 give 0007-012, and longer numbers keep all their digits.
        resp.Codigo = String.format("%4s", SQLite.usuario.Autorizacion).replace(' ', '0') + "-"
                + String.format("%3s", resp.IdFrecuencia).replace(' ', '0');
        resp.checkGanaderos();
        resp.Guardar();
        return resp;
    }

    public static Ruta get(int Codigo) {

        Ruta Item = null;
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ruta WHERE idruta = " + Codigo, null);

        // Item stays null when no route has that id.
        if (cursor.moveToFirst())
            Item = AsignaDatos(cursor);

        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    public static Ruta AsignaDatos(Cursor cursor) {
        Ruta Item = null;

        try {
            Item = new Ruta();
            // Reads columns by position, so it expects them in the order Guardar lists them:
            // idruta, nombre, ubicacion, horainicio, horallegada, frecuencia, usuario.
            Item.IdRuta = cursor.getInt(0);
            Item.Nombre = cursor.getString(1);
            Item.Ubicacion = cursor.getString(2);
            Item.HoraInicio = cursor.getString(3);
            Item.HoraLlegada = cursor.getString(4);
            Item.Frecuencia = cursor.getString(5);
            Item.Usuario = cursor.getInt(6);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return Item;
    }

    public static List<Ruta> getAll() {
        List<Ruta> Items = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        // Returns every route, whatever its user; an empty table gives an empty list.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ruta", null);
        if (cursor.moveToFirst())
            do {
                Ruta Item = AsignaDatos(cursor);
                if (Item != null)
                    Items.add(Item);
            } while (cursor.moveToNext());

        cursor.close();
        sqLiteDatabase.close();
        return Items;
    }
}
