/*
 * Holds one payment type row, built from a cursor that is already positioned on that row.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class tipopago {
    public int idpago;
    public String tipo;
    public String pagosri;
    public String descripciontipo;

    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Reads by position, with descripciontipo at index 2 before pagosri at 3. The cursor is
     * neither moved nor closed.
     */
    public static tipopago AsignaDatos(Cursor cursor){
        tipopago Item = new tipopago();

        Item.idpago = cursor.getInt(0);
        Item.tipo = cursor.getString(1);
        Item.descripciontipo = cursor.getString(2);
        Item.pagosri = cursor.getString(3);

        return Item;
    }


}
