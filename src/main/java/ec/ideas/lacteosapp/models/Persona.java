package ec.ideas.lacteosapp.models;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

/**
 * A person of the persona table, base of Ganadero and PersonaRuta. The producer flags are 1 when
 * the person produces cheese or milk and 0 otherwise.
 */
public class Persona {
    private static SQLiteDatabase sqLiteDatabase;

    public int IdPersona = 0;
    public String RazonSocial = "";
    public String Fono = "";
    public int Estadoproducequeso = 0;
    public int Estadoproduceleche = 0;

    public String Codigo() {
        return String.valueOf(this.IdPersona);
    }

    /**
     * Upserts the row by idpersona. Returns false on SQLException.
     */
    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO persona(idpersona, razonsocial, fono, estadoproducequeso, estadoproduceleche) values(?, ?, ?, ?, ?)",
                    new String[]{
                            this.Codigo(),
                            this.RazonSocial,
                            this.Fono,
                            String.valueOf(this.Estadoproducequeso),
                            String.valueOf(this.Estadoproduceleche)
                    });
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
