package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ec.ideas.lacteosapp.SQLite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branch of the user, with the establishment and emission point that number its invoices. The
 * usuario row keeps only IdSucursal, so the branch itself is stored in the sucursal table when it
 * arrives from the server and read back from there at every login.
 */
public class Sucursal {
    private static SQLiteDatabase sqLiteDatabase;

    public String IdSucursal = "";
    public String CodigoEstablecimiento = "";
    public String PuntoEmision = "";
    public String Ambiente = "";
    public String RUC = "";
    public String SucursalPadreID = "";

    /**
     * Builds the branch from the "sucursal" object of the registramovil reply and stores it under
     * its id. A missing key throws JSONException to the caller.
     */
    public static Sucursal AsignaDatos(JSONObject json) throws JSONException {
        Sucursal Item = new Sucursal();
        Item.IdSucursal = json.getString("idsucursal");
        Item.CodigoEstablecimiento = json.getString("codigoestablecimiento");
        Item.PuntoEmision = json.getString("puntoemision");
        Item.Ambiente = json.getString("ambiente");
        Item.RUC = json.getString("ruc");
        Item.SucursalPadreID = json.getString("sucursalpadreid");
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO sucursal(idsucursal, codigoestablecimiento, puntoemision, ambiente, ruc, sucursalpadreid) values(?, ?, ?, ?, ?, ?)",
                    new String[]{
                            Item.IdSucursal,
                            Item.CodigoEstablecimiento,
                            Item.PuntoEmision,
                            Item.Ambiente,
                            Item.RUC,
                            Item.SucursalPadreID
                    });
            sqLiteDatabase.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Item;
    }

    /**
     * Returns null when no branch has this id. Usuario calls it while reading its own row, so the
     * connection is left open for that caller to close.
     */
    public static Sucursal getSucursal(String id) {
        Sucursal Item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM sucursal WHERE idsucursal = ?", new String[]{id});
        if (cursor.moveToFirst()) {
            Item = new Sucursal();
            Item.IdSucursal = cursor.getString(0);
            Item.CodigoEstablecimiento = cursor.getString(1);
            Item.PuntoEmision = cursor.getString(2);
            Item.Ambiente = cursor.getString(3);
            Item.RUC = cursor.getString(4);
            Item.SucursalPadreID = cursor.getString(5);
        }
        cursor.close();
        return Item;
    }
}
