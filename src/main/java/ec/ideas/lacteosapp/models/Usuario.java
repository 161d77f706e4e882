/*
 * Models an app user stored in the local SQLite table usuario, and runs the queries for that
 * user's routes, clients, pending orders, receipts, frequencies and recorded GPS positions. Each
 * database method opens SQLite.sqlDB into the shared static sqLiteDatabase, runs its statement and
 * closes it. Login finds a user by PIN, builds it through AsignaDatos and starts CapturarPosicion.
 * That method then writes a posicion row with estado 0 every 15 minutes. getUbicaciones reads
 * those pending rows and updatePosicion changes their estado. Session data lives in the
 * "DatosSesion" SharedPreferences: GuardarSesionLocal writes it, and CerrarSesionLocal clears it
 * and stops the position timer.
 */
package ec.ideas.lacteosapp.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.services.GPSTracker;
import ec.ideas.lacteosapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Usuario {
    public int IdUsuario;
    public String RazonSocial = "";
    public String Usuario = "";
    public String Clave = "";
    public int Perfil = 0;
    public String Pin = "";
    public ArrayList<Ruta> Rutas = null;
    public ArrayList<Cliente> Clientes;
    public Sucursal sucursal = null;
    /**
     * Shared by every instance and static method here. Each call reassigns it before use and
     * closes it afterwards, so it only holds a connection during one method.
     */
    public static SQLiteDatabase sqLiteDatabase;
    public int Autorizacion = 0;
    public GPSTracker gpsTracker;
    public int Ubicacion;

    public Usuario(Activity activity) {
        gpsTracker = new GPSTracker(activity);
    }

    /**
     * The user of a stored record (Comprobante.AsignaDatos), apart from the session user; it has
     * no GPSTracker.
     */
    Usuario() {
    }

    /**
     * The id as text, used as the bound argument for the usuario and usuarioid columns in the
     * queries below.
     */
    public String Codigo(){
        return String.valueOf(this.IdUsuario);
    }

    /**
     * Writes every field under named columns with INSERT OR REPLACE, so a row that conflicts on
     * its key is replaced rather than duplicated. A null sucursal is stored as an empty string.
     * Returns false when the statement throws SQLException.
     */
    public boolean Guardar(){
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO usuario(idusuario, razonsocial, usuario, clave, perfil, autorizacion, pin, sucursal, ubicacion) values(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{
                            String.valueOf(this.IdUsuario),
                            this.RazonSocial,
                            this.Usuario,
                            this.Clave,
                            String.valueOf(this.Perfil),
                            String.valueOf(this.Autorizacion),
                            this.Pin,
                            this.sucursal == null ? "" : this.sucursal.IdSucursal,
                            String.valueOf(this.Ubicacion)
                    });
            sqLiteDatabase.close();

            return true;
        }catch (SQLException e){
            return false;
        }
    }
    /**
     * Returns null when no row has this id. The int is concatenated into the SQL, so only a number
     * can reach the query text.
     */
    public static Usuario getUsuario(Activity activity, int Codigo){
        Usuario Item = null;
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM usuario WHERE idusuario = " + Codigo, null);
        if (cursor.moveToFirst()){
            Item = AsignaDatos(activity, cursor);
        }
        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    /**
     * Reads by column position rather than by name, so it depends on the table's column order:
     * autorizacion at 4, pin at 5 and perfil at 6, which is not the order Guardar lists them in.
     * Each result gets its own GPSTracker through the Activity constructor. The cursor must
     * already be on a row, and it is neither moved nor closed here.
     */
    private static Usuario AsignaDatos(Activity activity, Cursor cursor){
        Usuario Item = new Usuario(activity);
        Item.IdUsuario = cursor.getInt(0);
        Item.RazonSocial = cursor.getString(1);
        Item.Usuario = cursor.getString(2);
        Item.Clave = cursor.getString(3);
        Item.Autorizacion = cursor.getInt(4);
        Item.Pin = cursor.getString(5);
        Item.Perfil = cursor.getInt(6);
        Item.sucursal = Sucursal.getSucursal(cursor.getString(7));
        Item.Ubicacion = cursor.getInt(8);

        return Item;
    }

    /**
     * Takes the first row whose pin matches and starts the repeating position capture only for a
     * found user. A SQLException is logged and leaves the result null, the same as a PIN with no
     * match.
     */
    public static Usuario Login(Activity activity, String Pin){
        Usuario Item = null;
        try{
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM usuario WHERE pin = ?", new String[]{Pin});
            if (data.moveToFirst()){
                Item = AsignaDatos(activity, data);
                //Iniciar el envio de la posicion para este usuario
                Item.CapturarPosicion();
            }
            data.close();
            sqLiteDatabase.close();
        }catch (SQLException ex){
            Log.d("LOGINERROR", String.valueOf(ex));
            ex.printStackTrace();
        }
        Log.d("LOGINITEM", String.valueOf(Item));
        return Item;
    }

    /**
     * Builds each row through AsignaDatos, so every listed user also creates a GPSTracker. The
     * result is an empty list when the table has no rows.
     */
    public static List<Usuario> getUsuarios(Activity activity){
        List<Usuario> Items = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM usuario", null);
        if (data.moveToFirst()){
            do{
                Usuario Item = AsignaDatos(activity, data);
                if (Item != null) {
                    Items.add(Item);
                }
            }while (data.moveToNext());
        }
        data.close();
        sqLiteDatabase.close();
        return Items;
    }

    /**
     * Reuses and clears the same Rutas list on each call, so a list returned earlier also shows
     * the refreshed contents. If the query throws, the error is printed and the list returned may
     * be empty or partly filled.
     */
    public ArrayList<Ruta> getRutas(){
        if (this.Rutas == null){
            this.Rutas = new ArrayList<>();
        }
        this.Rutas.clear();
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ruta where usuario = ?", new String[]{this.Codigo()});
            if (cursor.moveToFirst()){
                do{
                    Ruta ruta = Ruta.AsignaDatos(cursor);
                    if (ruta != null){
                        Rutas.add(ruta);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return Rutas;
    }
    /**
     * Like getRutas, refills the cached Clientes list in place. Rows with nip 9999999999999 are
     * excluded by the query, so the built-in entry added below is never duplicated by a stored
     * one. It stays first, ahead of the rows ordered by razonsocial.
     */
    public ArrayList<Cliente> getClientes(){
        if (this.Clientes == null){
            this.Clientes = new ArrayList<>();
        }
        this.Clientes.clear();

        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM cliente where nip <> '9999999999999' and usuario = ? ORDER BY razonsocial", new String[]{this.Codigo()});
            Cliente cliente = new Cliente(this);
            // The check reads Perfil from the static session user SQLite.usuario, not from this
            // instance. For any other value than 10, a fixed CONSUMIDOR FINAL client is prepended.
            if(SQLite.usuario.Perfil!=10){
                cliente.Actualizado = 0;
                cliente.CodigoSistema = 0;
                cliente.Nip = "9999999999999";
                cliente.RazonSocial = "CONSUMIDOR FINAL";
                cliente.NombreComercial = "";
                cliente.Ubicacion = 0;
                cliente.Direccion = "N/D";
                cliente.Fono1 = "";
                cliente.Fono2 = "";
                cliente.Fono3 = "";
                cliente.Correo = "contacto@correo.example";
                this.Clientes.add(cliente);
            }
            if (cursor.moveToFirst()){
                do{
                    cliente = Cliente.AsignaDatos(this, cursor);
                    if (cliente != null){
                        Clientes.add(cliente);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return Clientes;
    }

    /**
     * Selects exactly the rows that removeClientes keeps: locally created clients (codigosistema
     * 0) or locally edited ones (actualizado 1). Returns a new list on each call.
     */
    public ArrayList<Cliente> getClientesSC(){
        ArrayList<Cliente> items = new ArrayList<>();

        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM cliente where usuario = ? and " +
                    "(codigosistema = 0 or actualizado = 1) ORDER BY razonsocial", new String[]{this.Codigo()});
            if (cursor.moveToFirst()){
                do{
                    Cliente cliente = Cliente.AsignaDatos(this, cursor);
                    if (cliente != null){
                        items.add(cliente);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Orders of this user with estado 0, oldest id first. Errors are printed and yield the rows
     * read so far.
     */
    public ArrayList<Tarea> getPedidosPendientes(){
        ArrayList<Tarea> tareas = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT tarea.* FROM tarea where tarea.usuario = ? and tarea.estado = 0 order by idtarea", new String[]{this.Codigo()});
            if (cursor.moveToFirst()){
                do{
                    Tarea item = Tarea.AsignaDatos(cursor);
                    if (item != null){
                        tareas.add(item);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return tareas;
    }

    /**
     * Receipts are matched on the usuarioid column, not usuario as in the tarea and cliente
     * queries. Only estado 0 rows are read, in idcomprobante order.
     */
    public ArrayList<Comprobante> getComprobantesPendientes(){
        ArrayList<Comprobante> tareas = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where usuarioid = ? and estado = 0 order by idcomprobante", new String[]{this.Codigo()});
            if (cursor.moveToFirst()){
                do{
                    Comprobante item = Comprobante.AsignaDatos(cursor);
                    if (item != null){
                        tareas.add(item);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return tareas;
    }

    /**
     * Deletes only server-synced clients; locally created ones with codigosistema 0 and locally
     * edited ones (actualizado 1) are kept so they are not lost before upload.
     */
    public boolean removeClientes(){
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("DELETE FROM cliente WHERE usuario = ? AND codigosistema <> 0 AND actualizado = 0", new String[]{this.Codigo()});
            sqLiteDatabase.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Filters on both the user and the given estado. Unlike the other list methods, each row is
     * added without a null check.
     */
    public ArrayList<Frecuencia> getFrecuencias(int Estado){
        ArrayList<Frecuencia> Items = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia where usuarioid = ? and estado = ?", new String[]{this.Codigo(), String.valueOf(Estado)});
            if (cursor.moveToFirst()){
                do{
                    Frecuencia item = Frecuencia.AsignaDatos(cursor);
                    // Loads each frequency's ganaderos with argument 1 before the frequency is
                    // added, so one call runs a further query per row.
                    item.getGanaderos(1);
                    Items.add(item);
                }while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return Items;
    }

    /**
     * Stores the given Lat and Lon with a minute-precision timestamp ("yyyy-MM-dd HH:mm") and
     * estado 0, which is the state getUbicaciones reads. The getLastKnownLocation call refreshes
     * the tracker, but its result is not what gets stored. Errors are only logged, so a failed
     * write returns normally.
     */
    public void addPosicion(double Lat, double Lon){
        try {

            gpsTracker.getLastKnownLocation();

            // The timer's worker thread writes through a reference of its own, so its close does
            // not close the shared connection under a query of the UI thread.
            SQLiteDatabase db = SQLite.sqlDB.getWritableDatabase();
            db.acquireReference();
            db.execSQL(
                    "INSERT OR REPLACE INTO posicion(usuarioid, lat, lon, fechahora, estado) values(?, ?, ?, ?, ?)",
                    new String[]{
                            String.valueOf(this.IdUsuario),
                            String.valueOf(Lat),
                            String.valueOf(Lon),
                            Utils.getDateFormat("yyyy-MM-dd HH:mm"),
                            "0"
                    }
            );
            db.close();
            Log.d("addPosition", " User: " + this.IdUsuario + ". Se agregó la posicion -> Lat: " + Lat + " - Lon: " + Lon);

        }catch (Exception e){
            e.printStackTrace();
            Log.d("addPosition", e.getMessage());
        }
    }

    /**
     * Puts the Usuario and Clave fields under the keys usuario and clave, and nothing else.
     */
    public HashMap<String, String> MapLogin(){
        HashMap<String, String> nMap = new HashMap<>();
        nMap.put("usuario", this.Usuario);
        nMap.put("clave", this.Clave);
        return nMap;
    }

    /**
     * The position timer of the logged-in user: a new login or a logout cancels it.
     */
    private static Timer timer;

    /**
     * The schedule at the end runs the task at once (delay 0) and then every 15 * 60 * 1000 =
     * 900000 ms. A Timer thread fires the task, the Handler moves it to the thread that called
     * this method, and that thread starts an AsyncTask. The AsyncTask reads the GPS and stores the
     * position away from that thread.
     */
    public void CapturarPosicion(){
        // Bound to the calling thread's Looper, so this method must be called from a thread that
        // has one, such as the UI thread in Login.
        final Handler handler = new Handler();
        // Cancels any earlier timer first, so only one capture loop runs even after repeated
        // logins.
        if (timer != null) timer.cancel();
        timer = new Timer();
        final Usuario usuario = this;

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            AsyncTask myTask = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    // Runs off the main thread. It uses this instance's
                                    // gpsTracker, which is the same object as usuario.gpsTracker.
                                    gpsTracker.getLastKnownLocation();
                                    usuario.addPosicion(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                                    Log.d("addPosition", "Agregando position local");
                                    return null;
                                }
                            };
                            myTask.execute();
                        } catch (Exception e) {
                            Log.d("erroraddPosition", e.getMessage());
                        }
                    }
                });
            }
        };

        //Ejecutar cada 15 minutos
        timer.schedule(doAsynchronousTask,0, 15 * 60 *1000);
    }

    /**
     * Static, so it takes the user id directly. It lists every order except estado -1, newest
     * fecha first and then by estado.
     */
    public static ArrayList<Tarea> getPedidos(int idUser){
        ArrayList<Tarea> tareas = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM tarea where usuario = ? and estado not in(-1) order by fecha desc, estado", new String[]{String.valueOf(idUser)});
            if (data.moveToFirst()){
                do{
                    Tarea item = Tarea.AsignaDatos(data);
                    if (item != null) {
                        tareas.add(item);
                    }
                }while (data.moveToNext());
            }
            data.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return tareas;
    }

    /**
     * Requires both the id and the autorizacion to match. If several rows match, the loop leaves
     * the last one. Returns null when none match or the query throws.
     */
    public static Tarea getPedido(int id, int autorizacion){
        Tarea tarea = null;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM tarea where idtarea = ? and autorizacion = ?", new String[]{String.valueOf(id), String.valueOf(autorizacion)});
            if (data.moveToFirst()){
                do{
                    tarea = Tarea.AsignaDatos(data);
                }while (data.moveToNext());
            }

            data.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return tarea;
    }

    /**
     * Sets estado est on the posicion row whose idposicion is i, for example after a pending
     * position read by getUbicaciones has been handled.
     */
    public void updatePosicion(int i, int est){
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("UPDATE posicion SET estado = ? WHERE idposicion = ?", new String[]{String.valueOf(est), String.valueOf(i)});
            sqLiteDatabase.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when there are no rows. The estado argument is
     * ignored; only pending rows (estado 0) are read.
     */
    public ArrayList<Posicion> getUbicaciones(int estado){
        ArrayList<Posicion> items = null;
        try {
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            Cursor data = sqLiteDatabase.rawQuery("SELECT * FROM posicion WHERE usuarioid = ? AND estado = 0 ORDER BY idposicion", new String[]{this.Codigo()});
            if (data.moveToFirst()){
                items = new ArrayList<>();
                do{
                    // Reads by position: idposicion at 0, then usuarioid, lat, lon, fechahora and
                    // estado in the same order addPosicion inserts them.
                    Posicion item = new Posicion();
                    item.IdPosicion = data.getInt(0);
                    item.user = data.getInt(1);
                    item.Lat = data.getDouble(2);
                    item.Lon = data.getDouble(3);
                    item.FechaHora = data.getString(4);
                    item.Estado = data.getInt(5);
                    items.add(item);
                }while (data.moveToNext());
            }
            data.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Saves the id, user name, PIN and the initialData flag, but not Clave. commit() writes
     * synchronously and returns whether the write succeeded.
     */
    public boolean GuardarSesionLocal(Context context, boolean initialData){
        SharedPreferences preferences = context.getSharedPreferences("DatosSesion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit()
                .putInt("idUser", this.IdUsuario)
                .putString("usuario", this.Usuario)
                .putString("pin", this.Pin)
                .putBoolean("initialData", initialData);
        return editor.commit();
    }

    /**
     * Clears every key in "DatosSesion", including initialData, and stops the position timer.
     */
    public boolean CerrarSesionLocal(Context context){
        if (timer != null) timer.cancel();
        SharedPreferences preferences = context.getSharedPreferences("DatosSesion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit().clear();
        return editor.commit();
    }

    /**
     * Changes only the initialData key and leaves the other session values as they are.
     */
    public boolean updateInitialData(Context context, boolean value){
        SharedPreferences preferences = context.getSharedPreferences("DatosSesion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit().putBoolean("initialData", value);
        return editor.commit();
    }

}
