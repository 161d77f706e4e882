/*
 * Maps catalogo table rows to plain objects and back through the app's shared SQLite helper. Save
 * writes the current fields as a row, AsignaDatos builds an object from the current cursor row by
 * column position, and get looks one up by id. Each call opens its own handle into the shared
 * static field and closes it before returning.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

public class Catalogo {
    public int IdCatalogo = 0;
    public String Nombre = "";
    public String Abreviatura = "";
    public String GrupoCode = "";

    public static SQLiteDatabase sqLiteDatabase;

    /**
     * INSERT OR REPLACE with the id included, so saving twice with the same IdCatalogo rewrites
     * that row. Returns false instead of throwing when SQLite reports an error.
     */
    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO catalogo(" +
                    "idcatalogo, nombre, abreviatura, grupocode) values(?, ?, ?, ?)",
                    new String[]{
                            this.Codigo(),
                            this.Nombre,
                            this.Abreviatura,
                            this.GrupoCode
                    });

            sqLiteDatabase.close();

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public static Catalogo AsignaDatos(Cursor cursor) {
        Catalogo Item = new Catalogo();

        // Columns are read by position, so the table's column order must be id, nombre,
        // abreviatura, grupocode.
        Item.IdCatalogo = cursor.getInt(0);
        Item.Nombre = cursor.getString(1);
        Item.Abreviatura = cursor.getString(2);
        Item.GrupoCode = cursor.getString(3);

        return Item;
    }

    /**
     * Returns the first matching row, or null when no row has this id.
     */
    public static Catalogo get(int Id) {
        Catalogo Item = null;

        Cursor cursor;

        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM catalogo WHERE idcatalogo = ? ORDER BY nombre", new String[]{String.valueOf(Id)});

        if (cursor.moveToFirst()) {
            Item = AsignaDatos(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    public String Codigo() {
        return String.valueOf(this.IdCatalogo);
    }
}
