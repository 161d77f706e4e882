/*
 * Models an order (tarea) and its product lines, keyed by the pair Autorizacion and IdTarea. It
 * moves the order between the SQLite tables, the object in memory, and the maps or JSON built from
 * it. Save writes the header row and deletes the stored lines, then SaveDetalle writes the current
 * Productos list, so the lines in memory replace those on disk. getProductos reloads the lines
 * from detalletarea and drops unsaved ones, and Map depends on that reload. All members use the
 * logged-in user in SQLite.usuario and share the static sqLiteDatabase, which each method opens
 * and closes itself.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Tarea {
    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Read when the object is created, so SQLite.usuario must already be set; together with
     * IdTarea it forms the key of every tarea and detalletarea query.
     */
    public int Autorizacion = SQLite.usuario.Autorizacion;
    public int IdTarea = 0;
    public Cliente cliente;

    public String Fecha;
    public double Total;
    public int Estado;
    public String Observacion;
    public ArrayList<DetalleTarea> Productos;
    public int Pedido;

    public Tarea(Cliente item) {
        this.cliente = item;
        Fecha = "";
        Total = 0;
        Estado = 0;
        Observacion = "";
        Productos = new ArrayList<>();
    }

    public boolean Save() {
        try {
            // Zero marks an unsaved order; its id then comes from SQLite.getLastId, filtered to
            // rows with this Autorizacion.
            if (IdTarea == 0){
                IdTarea = SQLite.getLastId("tarea", "idtarea", "autorizacion = " + String.valueOf(Autorizacion));
            }
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // The ten values follow the column list; nip comes from the client and usuario from
            // the logged-in user, not from this object.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO tarea(autorizacion, idtarea, clienteid, fecha, total, estado, observacion, usuario, pedidoid, nip) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{
                            String.valueOf(Autorizacion),
                            String.valueOf(IdTarea),
                            cliente.Codigo() ,
                            Fecha,
                            String.valueOf(Total),
                            String.valueOf(Estado),
                            Observacion,
                            SQLite.usuario.Codigo(),
                            String.valueOf(Pedido),
                            cliente.Nip
                    }
            );

            // Old lines are removed before SaveDetalle inserts Productos again, so a product
            // dropped from the list does not stay in the table.
            sqLiteDatabase.execSQL("DELETE FROM detalletarea WHERE autorizacion = ? AND tareaid = ?",
                    new String[]{
                            String.valueOf(Autorizacion),
                            String.valueOf(IdTarea)
                    }
            );
            sqLiteDatabase.close();
            Log.d("okPedidoSave", "guardó");
            // Save returns the result of the line save; the header row is already written even
            // when this returns false.
            return SaveDetalle();
        } catch (SQLException ex){
            Log.d("errorPedidoSave", ex.getMessage());
            return false;
        }
    }

    public boolean ActualizarEstado(){
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Changes only estado and pedidoid and leaves the lines and other header fields as
            // stored; any exception gives false.
            sqLiteDatabase.execSQL("UPDATE tarea set estado = ?, pedidoid = ? WHERE autorizacion = ? AND idtarea = ?",
                    new String[]{
                            String.valueOf(Estado),
                            String.valueOf(Pedido),
                            String.valueOf(Autorizacion),
                            String.valueOf(IdTarea)
                    }
            );
            sqLiteDatabase.close();
            return true;
        } catch (Exception ex){
            Log.d("TAGTAREA", "ActualizarEstado(): " + ex.getMessage());
            return false;
        }
    }

    boolean SaveDetalle() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // An empty list writes nothing and still returns true; a line with a null Producto or
            // Catalogo throws, and the method returns false with the earlier lines already
            // written.
            for (DetalleTarea Item : Productos) {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detalletarea(autorizacion, tareaid, productoid, cantidad, presentacionid, factorconversion, precio) values(?, ?, ?, ?, ?, ?, ?)",
                        new String[]{
                                String.valueOf(Autorizacion),
                                String.valueOf(IdTarea),
                                Item.Producto.Codigo(),
                                String.valueOf(Item.Cantidad),
                                Item.Catalogo.Codigo(),
                                String.valueOf(Item.FactorConversion),
                                String.valueOf(Item.PrecioUnitario)
                        }
                );
            }
            sqLiteDatabase.close();
            return true;
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    public DetalleTarea NuevoItem() {
        DetalleTarea nItem = new DetalleTarea(this);
        // Outside Tarea this is the only way to create a line, because DetalleTarea's constructor
        // is private; the new line keeps a reference to this order.
        if (Productos == null) Productos = new ArrayList<>();
        Productos.add(nItem);
        return nItem;
    }

    public ArrayList<DetalleTarea> getProductos(){
        // The existing list is cleared in place, so any holder of the same list sees the reload,
        // and lines not yet saved are lost.
        if (Productos == null)
            Productos = new ArrayList<>();
        else
            Productos.clear();

        try {
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM detalletarea WHERE autorizacion = ? and tareaid = ?",
                    new String[]{ String.valueOf(Autorizacion), String.valueOf(IdTarea) });
            if (cursor.moveToFirst())
                do {
                    DetalleTarea Item = new DetalleTarea(this);
                    // Product and presentation are looked up by their stored ids; the numeric
                    // columns are read by position after autorizacion and tareaid.
                    Item.Producto = Producto.get(cursor.getInt(2));
                    Item.Cantidad = cursor.getDouble(3);
                    Item.Catalogo = Catalogo.get(cursor.getInt(4));
                    Item.FactorConversion = cursor.getDouble(5);
                    Item.PrecioUnitario = cursor.getDouble(6);
                    Productos.add(Item);
                }
                while (cursor.moveToNext());
            cursor.close();
            sqLiteDatabase.close();
        }
        catch (Exception ex){
            // On error the list keeps the rows read before the failure.
            ex.printStackTrace();
        }

        return Productos;
    }

    public static Tarea AsignaDatos(Cliente client, Cursor cursor) {
        Tarea Item = null;
        try {
            Item = new Tarea(client);
            // Positions follow the column order Save writes; column 2 (clienteid) and column 7
            // (usuario) are skipped because the client is passed in.
            Item.Autorizacion = cursor.getInt(0);
            Item.IdTarea = cursor.getInt(1);
            Item.Fecha = cursor.getString(3);
            Item.Total = cursor.getDouble(4);
            Item.Estado = cursor.getInt(5);
            Item.Observacion = cursor.getString(6);
            Item.Pedido = cursor.getInt(8);
        } catch (Exception ex) {
            ex.printStackTrace();
            Item = null;
        }

        return Item;
    }

    public static Tarea AsignaDatos(Cursor cursor) {
        Tarea Item = null;
        try {
            // The client is looked up first by the nip stored in column 9 and, if that finds none,
            // by the numeric clienteid in column 2.
            String idCliente = cursor.getString(9);
            Cliente item = Cliente.get(idCliente);
            if (item == null) {
                item = Cliente.get(cursor.getInt(2));
            }
            Item = new Tarea(item);
            Item.Autorizacion = cursor.getInt(0);
            Item.IdTarea = cursor.getInt(1);
            Item.Fecha = cursor.getString(3);
            Item.Total = cursor.getDouble(4);
            Item.Estado = cursor.getInt(5);
            Item.Observacion = cursor.getString(6);
            Item.Pedido = cursor.getInt(8);
        } catch (Exception e) {
            e.printStackTrace();
            Item = null;
        }
        return Item;
    }

    public double getTotal(){
        // Recomputed from the lines in memory rather than the stored value, and written back to
        // Total; Cantidad 2, PrecioUnitario 5 and PorcentajeIva 12 give 10 + 1.2 = 11.2.
        Total = 0;
        for (DetalleTarea Item : Productos)
            Total += Item.getSubTotal();
        return Total;
    }

    public HashMap<String, String> Map(){
        // Reloads the lines from the database first, so items counts the stored lines; total is
        // the Total field as it stands and is not recomputed here.
        getProductos();
        HashMap<String, String> nMap = new HashMap<>();

        // Carries the logged-in user's name and clave along with the order data; estado and
        // comprobanteid are always sent as 0.
        nMap.put("usuario", SQLite.usuario.Usuario);
        nMap.put("clave", SQLite.usuario.Clave);
        nMap.put("clienteid", String.valueOf(cliente.CodigoSistema));
        nMap.put("sucursalid", SQLite.usuario.sucursal.IdSucursal);
        nMap.put("fechapedido", Fecha);
        nMap.put("total", String.valueOf(Total));
        nMap.put("estado", "0");
        nMap.put("items", String.valueOf(Productos.size()));
        nMap.put("usuarioid", SQLite.usuario.Codigo());
        nMap.put("observacion", Observacion);
        nMap.put("comprobanteid", "0");
        // The code field is the same Autorizacion-IdTarea pair that toString returns, for example
        // 7-15.
        nMap.put("codigo", String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea));

        return nMap;
    }

    public String ToJSon() {
        JSONObject nMap = new JSONObject();

        try {
            nMap.put("sucursalid", SQLite.usuario.sucursal.IdSucursal);
            nMap.put("fechapedido", Fecha);
            nMap.put("total", String.valueOf(Total));
            nMap.put("estado", "0");
            // Unlike Map, this uses Productos as it is in memory and does not reload it.
            nMap.put("items", String.valueOf(Productos.size()));
            // Profile 10 gets the client's complete JSON, and every other profile gets the short
            // form.
            if(SQLite.usuario.Perfil == 10)
                nMap.put("cliente", cliente.ToJSonComplete());
            else
                nMap.put("cliente", cliente.ToJSon());
            nMap.put("usuarioid", SQLite.usuario.Codigo());
            nMap.put("observacion", Observacion);
            nMap.put("comprobanteid", "0");
            nMap.put("codigo", String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea));

            JSONArray arItems = new JSONArray();
            // orden numbers the lines from 1 in list order.
            int i = 1;
            for (DetalleTarea Item : Productos) {
                JSONObject detalle = new JSONObject();
                detalle.put("productoid", Item.Producto.Codigo());
                detalle.put("presentacionid", Item.Catalogo.Codigo());
                detalle.put("orden", String.valueOf(i));
                detalle.put("cantidad", String.valueOf(Item.Cantidad));
                detalle.put("factorconversion", String.valueOf(Item.FactorConversion));
                detalle.put("preciounitario", String.valueOf(Item.PrecioUnitario));
                arItems.put(detalle);
                i++;
            }

            nMap.put("detalle", arItems);

            return nMap.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers get an empty string instead of partial
        // JSON.
        return "";
    }

    public static Tarea get(Cliente client, int Autorizacion, int Id){
        Tarea Item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        // The result is null when no row matches the pair; the given client is attached without
        // checking it against the row's clienteid.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE autorizacion = ? and idtarea = ?",
                new String[]{ String.valueOf(Autorizacion), String.valueOf(Id)  });

        if (cursor.moveToFirst())
            Item = AsignaDatos(client, cursor);

        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    public static ArrayList<Tarea> getAll(Cliente client){
        ArrayList<Tarea> Items = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        // Filters only by the client's code, so orders of every authorization and every state come
        // back.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE clienteid = ?",
                new String[]{ client.Codigo() });

        if (cursor.moveToFirst())
            do
            {
                Tarea Item = AsignaDatos(client, cursor);
                Items.add(Item);
            }
            while (cursor.moveToNext());

        cursor.close();
        sqLiteDatabase.close();

        return Items;
    }

    @Override
    public String toString() {
        return String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea);
    }

    /**
     * Same content as ToJSon, plus each product's name, and always uses the short client JSON
     * whatever the profile.
     */
    public String ToJSonView(){
        JSONObject nMap = new JSONObject();

        try {
            nMap.put("sucursalid", SQLite.usuario.sucursal.IdSucursal);
            nMap.put("fechapedido", Fecha);
            nMap.put("total", String.valueOf(Total));
            nMap.put("estado", "0");
            nMap.put("items", String.valueOf(Productos.size()));
            nMap.put("cliente", cliente.ToJSon());
            nMap.put("usuarioid", SQLite.usuario.Codigo());
            nMap.put("observacion", Observacion);
            nMap.put("comprobanteid", "0");
            nMap.put("codigo", String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea));

            JSONArray arItems = new JSONArray();
            int i = 1;
            for (DetalleTarea Item : Productos) {
                JSONObject detalle = new JSONObject();
                detalle.put("productoid", Item.Producto.Codigo());
                detalle.put("productonombre", Item.Producto.NombreProducto);
                detalle.put("presentacionid", Item.Catalogo.Codigo());
                detalle.put("orden", String.valueOf(i));
                detalle.put("cantidad", String.valueOf(Item.Cantidad));
                detalle.put("factorconversion", String.valueOf(Item.FactorConversion));
                detalle.put("preciounitario", String.valueOf(Item.PrecioUnitario));
                arItems.put(detalle);
                i++;
            }

            nMap.put("detalle", arItems);

            return nMap.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static ArrayList<Tarea> getByUsuario(Integer idUser, String fecha){
        ArrayList<Tarea> Items = new ArrayList<>();
        try {
            // Orders with estado -1 are always left out; an empty fecha means no date filter, and
            // fecha must not be null.
            String WHERE = "usuario = ? and estado not in (-1) ";
            String[] params = { idUser.toString() };
            if(!fecha.equals("")) {
                WHERE += "and fecha like ? ";
                // The date is matched as a prefix, so a shorter fecha selects every stored date
                // that begins with it.
                params = new String[] { idUser.toString(), fecha+"%" };
            }
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            // The WHERE text ends with a space so ORDER BY can follow; results list lower estado
            // first and, within one estado, the highest idtarea first.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE " + WHERE + "ORDER BY estado, idtarea desc", params);

            if (cursor.moveToFirst())
                do
                {
                    // This overload resolves each row's client itself; rows it cannot map are
                    // skipped.
                    Tarea Item = AsignaDatos(cursor);
                    if (Item != null){
                        Items.add(Item);
                    }
                }
                while (cursor.moveToNext());
            cursor.close();
            sqLiteDatabase.close();
            Log.d("TAGPEDIDO", "NUMERO PEDIDOS: " + Items.size());
        } catch (SQLiteException e){
            Log.d("TAGPEDIDO", "getByUsuario(): " + e.getMessage());
        }
        return Items;
    }

    /**
     * Non-static, so each line is bound to an enclosing Tarea; its private constructor is reached
     * through NuevoItem or getProductos.
     */
    public class DetalleTarea {
        Tarea Tarea = null;
        public Producto Producto = null;
        public Catalogo Catalogo = null;
        public double Cantidad, FactorConversion, PrecioUnitario;

        private DetalleTarea(Tarea item){
            this.Tarea = item;
            this.Producto = null;
            this.Catalogo = null;
            this.FactorConversion = 0;
            this.Cantidad = 0;
            this.PrecioUnitario = 0;
        }

        public HashMap<String, String> Map(int idPedido){
            HashMap<String, String> nMap = new HashMap<>();

            nMap.put("usuario", SQLite.usuario.Usuario);
            nMap.put("clave", SQLite.usuario.Clave);
            nMap.put("pedidoid", String.valueOf(idPedido));
            nMap.put("productoid", Producto.Codigo());
            nMap.put("presentacionid", Catalogo.Codigo());
            // orden is fixed at 1 here, unlike the numbering in ToJSon.
            nMap.put("orden", "1");
            nMap.put("cantidad", String.valueOf(Cantidad));
            nMap.put("factorconversion", String.valueOf(FactorConversion));
            nMap.put("preciounitario", String.valueOf(PrecioUnitario));

            return nMap;
        }

        public double getSubTotal(){
            // Adds the product's IVA percentage to the net amount, so Producto must be set;
            // Cantidad 3, PrecioUnitario 4 and 12 percent give 12 + 1.44 = 13.44.
            return (Cantidad * PrecioUnitario) + (Cantidad * PrecioUnitario) * Producto.PorcentajeIva / 100;
        }
    }
}
