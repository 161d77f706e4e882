/*
 * Describes a catalog product with a base unit, five list prices and a VAT percentage, stored in
 * the producto table. getPrecio and CalculaPrecio choose one of the first four prices according to
 * the quantity.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;

import java.util.ArrayList;
import java.util.Arrays;

public class Producto {
    public int IdProducto ;
    public String NombreProducto ;
    public String Abreviatura ;
    public Catalogo UnidadBase ;
    public double PVP1 ;
    public double PVP2 ;
    public double PVP3 ;
    public double PVP4 ;
    public double PVP5 ;
    public double PorcentajeIva ;
    public static SQLiteDatabase sqLiteDatabase;

    public Producto() {
        IdProducto = 0;
        NombreProducto = "";
        Abreviatura = "";
        UnidadBase = null;
        PVP1 = 0.0;
        PVP2 = 0.0;
        PVP3 = 0.0;
        PVP4 = 0.0;
        PVP5 = 0.0;
        PorcentajeIva = 0.0;
    }

    /**
     * UnidadBase must be non-null, because its Codigo() is written. Only SQLException is turned
     * into false.
     */
    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO producto(idproducto, nombreproducto, abreviatura, unidadbase, pvp1, pvp2, pvp3, pvp4, pvp5, porcentajeiva) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{
                    this.Codigo(), this.NombreProducto, this.Abreviatura, this.UnidadBase.Codigo(), String.valueOf(this.PVP1), String.valueOf(this.PVP2),
                    String.valueOf(this.PVP3), String.valueOf(this.PVP4), String.valueOf(this.PVP5), String.valueOf(this.PorcentajeIva)
            });
            sqLiteDatabase.close();
            Log.d("SAVEPRODUCTO","SAVE PRODUCTO OK");
            return true;
        } catch (SQLException ex) {
            Log.d("SAVEPRODUCTO",String.valueOf(ex));
            return false;
        }
    }

    /**
     * Maps columns by position, with column 3 resolved through Catalogo.get. There is no try/catch
     * here.
     */
    public static Producto AsignaDatos(Cursor cursor) {
        Producto Item = new Producto();
        Item.IdProducto = cursor.getInt(0);
        Item.NombreProducto = cursor.getString(1);
        Item.Abreviatura = cursor.getString(2);
        Item.UnidadBase = Catalogo.get(cursor.getInt(3));
        Item.PVP1 = cursor.getDouble(4);
        Item.PVP2 = cursor.getDouble(5);
        Item.PVP3 = cursor.getDouble(6);
        Item.PVP4 = cursor.getDouble(7);
        Item.PVP5 = cursor.getDouble(8);
        Item.PorcentajeIva = cursor.getDouble(9);
        return Item;
    }

    /**
     * Returns null when no product has that id.
     */
    public static Producto get(int Id) {
        Producto Item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM producto WHERE idproducto  = ?", new String[]{String.valueOf(Id)});
        if (cursor.moveToFirst()) {
            Item = AsignaDatos(cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return Item;
    }

    public static ArrayList<Producto> getAll() {
        ArrayList<Producto> Items = new ArrayList<Producto>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM producto ORDER BY nombreproducto", null);
        if (cursor.moveToFirst()) {
            do {
                Producto Item = AsignaDatos(cursor);
                Items.add(Item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return Items;
    }

    /**
     * Sorts a copy of PVP1 to PVP4 in ascending order, so pos 0 is the lowest price and pos 3 the
     * highest. PVP5 is not used, and a pos outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public double getPrecio(int pos) {
        double precios[] = {this.PVP1, this.PVP2, this.PVP3, this.PVP4};
        Arrays.sort(precios);
        return precios[pos];
    }

    /**
     * Larger quantities get lower prices, and each threshold is strict. With PVP1 to PVP4 = 2.0,
     * 1.5, 1.8, 1.7, the sorted prices are 1.5, 1.7, 1.8, 2.0. For q=25 the price is 1.5. For q=12
     * it is 1.7, and for q=5 it is 1.8. For q=4.49 it is 2.0, because 4.49 is not greater than
     * 4.49.
     */
    public double CalculaPrecio(double q) {
        double valor;
        if (q > 19.99) {
            valor = this.getPrecio(0);
        } else if (q > 9.99) {
            valor = this.getPrecio(1);
        } else if (q > 4.49) {
            valor = this.getPrecio(2);
        } else {
            valor = this.getPrecio(3);
        }
        return valor;
    }

    public String Codigo() {
        return String.valueOf(this.IdProducto);
    }

    @Override
    public String toString() {
        return this.NombreProducto;
    }
}
