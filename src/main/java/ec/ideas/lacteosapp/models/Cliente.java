/*
 * Holds one client record and moves it between the local cliente table, the comprobante table and
 * the maps or JSON sent to a server. Save and SaveProspecto insert a new row while IdCliente is 0,
 * then take the generated id so later saves rewrite the same row. The get methods and both
 * AsignaDatos overloads rebuild clients from rows by column position. The send methods (Map,
 * MapComplete, ToJSon, ToJSonComplete) mix the client's fields with data from the logged-in user
 * in SQLite.usuario. All database methods share the static sqLiteDatabase field, opening and
 * closing it within one call.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.utils.Identificacion;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cliente {
    public String TipoDocumento = "";
    /**
     * 0 means the client has no local row yet; it is set only by Save, SaveProspecto or
     * AsignaDatos.
     */
    private int IdCliente = 0;
    /**
     * Unlike the other text fields, Nip has no default, so it must be assigned before Validate or
     * Save run.
     */
    public String Nip;
    public String RazonSocial = "";
    public String NombreComercial = "";
    public String Direccion = "";
    public int Ubicacion = 0;

    public String Fono1 = "";
    public String Fono2 = "";
    public String Fono3 = "";
    public String Correo = "";
    public int CodigoSistema = 0;
    public int UltimaTarea = 0;
    public double Lat = 0, Lon = 0;
    public int Estado = 0;
    public int Actualizado = 1;
    public String FechaNacimiento;
    public String Apellido;
    public String Nombre;
    public String Direccion2;
    public String Referencia;
    public String TipoCliente;
    public String Observacion;
    public String FechaCarga;
    public String ProximoContacto;
    public String Provincia;
    public String Canton;
    public String Parroquia;
    public int ReferidoPor;

    /**
     * Session user whose code is written to the usuario column on save; it must be non-null before
     * Save or SaveProspecto.
     */
    private Usuario user;
    /**
     * Filled and returned by getComprobantesClientes, which reuses this same list on every call.
     */
    public ArrayList<Comprobante> nComprobante;

    /**
     * Shared by every instance and static method; each method reassigns it and closes it before
     * returning.
     */
    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Empty defaults let later string calls such as TipoCliente.length() run on a new client.
     */
    public Cliente(Usuario iSession) {
        user = iSession;
        FechaNacimiento = "";
        Apellido = "";
        Nombre = "";
        Direccion2 = "";
        Referencia = "";
        TipoCliente = "";
        Observacion = "";
        FechaCarga = "";
        ProximoContacto = "";
        Provincia = "";
        Canton = "";
        Parroquia = "";
        ReferidoPor = 0;
    }

    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            // A new client gets its id from SQLite; an existing one is written with INSERT OR
            // REPLACE so the row with the same idcliente is rewritten.
            if (this.IdCliente == 0) {
                sqLiteDatabase.execSQL("INSERT INTO cliente(" +
                                "nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, " +
                                "fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, " +
                                "actualizado, fechanacimiento, tipodocumento," +
                                "lat, lon, apellido,nombre, direccion2, referencia, tipocliente," +
                                " observacion, referidopor, proximocontacto, provincia, " +
                                "canton, parroquia) values(" +
                                "?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)",
                        new String[]{
                                this.Nip, this.RazonSocial, this.NombreComercial, this.Direccion,
                                String.valueOf(this.Ubicacion), this.Correo, this.Fono1,
                                this.Fono2, this.Fono3, String.valueOf(this.CodigoSistema), String.valueOf(this.UltimaTarea),
                                this.user.Codigo(), String.valueOf(this.Lat), String.valueOf(this.Lon),
                                String.valueOf(this.Actualizado), this.FechaNacimiento, this.TipoDocumento,
                                String.valueOf(this.Lat), String.valueOf(this.Lon), this.Apellido, this.Nombre,
                                this.Direccion2, this.Referencia, this.TipoCliente, this.Observacion,
                                String.valueOf(this.ReferidoPor), this.ProximoContacto, this.Provincia, this.Canton,
                                this.Parroquia
                        });
            } else {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO cliente(" +
                                "idcliente, nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, " +
                                "fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, " +
                                "actualizado, fechanacimiento, tipodocumento," +
                                "lat, lon, apellido,nombre, direccion2, referencia, tipocliente," +
                                " observacion, referidopor, proximocontacto, provincia, " +
                                "canton, parroquia) values(" +
                                "?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)",
                        new String[]{
                                this.Codigo(), this.Nip, this.RazonSocial, this.NombreComercial,
                                this.Direccion, String.valueOf(this.Ubicacion), this.Correo,
                                this.Fono1, this.Fono2, this.Fono3, String.valueOf(this.CodigoSistema),
                                String.valueOf(this.UltimaTarea), this.user.Codigo(), String.valueOf(this.Lat),
                                String.valueOf(this.Lon), String.valueOf(this.Actualizado), this.FechaNacimiento,
                                this.TipoDocumento, String.valueOf(this.Lat), String.valueOf(this.Lon),
                                this.Apellido, this.Nombre, this.Direccion2, this.Referencia, this.TipoCliente,
                                this.Observacion, String.valueOf(this.ReferidoPor), this.ProximoContacto,
                                this.Provincia, this.Canton, this.Parroquia
                        });
            }

            // The generated id is fetched right after the plain INSERT and before the handle is
            // closed, so the next Save on this object takes the replace branch instead of
            // inserting a duplicate client.
            if (this.IdCliente == 0) {
                this.IdCliente = SQLite.sqlDB.getLastId();
            }

            sqLiteDatabase.close();
            Log.d("okRegistrocliente", "guardó");

            return true;
        } catch (SQLException e) {
            Log.d("errorRegistrocliente", e.getMessage());
            return false;
        }
    }

    /**
     * Same two-branch save as Save, but this column list also stores FechaCarga.
     */
    public boolean SaveProspecto() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            if (this.IdCliente == 0) {
                sqLiteDatabase.execSQL("INSERT INTO cliente(" +
                                "nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, " +
                                "fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, " +
                                "actualizado, fechanacimiento, " +
                                "tipodocumento, " +
                                "apellido, nombre, direccion2, referencia," +
                                " tipocliente, observacion, fechacarga, referidopor," +
                                " proximocontacto, provincia, canton, parroquia) values(" +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?)",
                        new String[]{
                                this.Nip, this.RazonSocial, this.NombreComercial, this.Direccion,
                                String.valueOf(this.Ubicacion), this.Correo, this.Fono1,
                                this.Fono2, this.Fono3, String.valueOf(this.CodigoSistema), String.valueOf(this.UltimaTarea),
                                this.user.Codigo(), String.valueOf(this.Lat), String.valueOf(this.Lon),
                                String.valueOf(this.Actualizado), this.FechaNacimiento, this.TipoDocumento,
                                this.Apellido, this.Nombre, this.Direccion2, this.Referencia, this.TipoCliente, this.Observacion,
                                this.FechaCarga, String.valueOf(this.ReferidoPor), this.ProximoContacto, this.Provincia,
                                this.Canton, this.Parroquia
                        });
            } else {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO cliente(" +
                                "idcliente, nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, " +
                                "fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, " +
                                "actualizado, fechanacimiento, " +
                                "tipodocumento," +
                                "apellido, nombre, direccion2, referencia, tipocliente," +
                                " observacion, fechacarga, referidopor, proximocontacto, provincia," +
                                " canton, parroquia) values(" +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?)",
                        new String[]{
                                this.Codigo(), this.Nip, this.RazonSocial, this.NombreComercial,
                                this.Direccion, String.valueOf(this.Ubicacion), this.Correo,
                                this.Fono1, this.Fono2, this.Fono3, String.valueOf(this.CodigoSistema),
                                String.valueOf(this.UltimaTarea), this.user.Codigo(), String.valueOf(this.Lat),
                                String.valueOf(this.Lon), String.valueOf(this.Actualizado), this.FechaNacimiento,
                                this.TipoDocumento, this.Apellido, this.Nombre, this.Direccion2, this.Referencia,
                                this.TipoCliente, this.Observacion, this.FechaCarga, String.valueOf(this.ReferidoPor),
                                this.ProximoContacto, this.Provincia, this.Canton, this.Parroquia
                        });
            }

            if (this.IdCliente == 0) {
                this.IdCliente = SQLite.sqlDB.getLastId();
            }

            sqLiteDatabase.close();
            Log.d("okRegistrocliente", "guardó");

            return true;
        } catch (SQLException e) {
            Log.d("errorRegistrocliente", e.getMessage());
            return false;
        }
    }

    /**
     * Proposes the next NIP for the logged-in user as one more than the largest numeric nip among
     * their clients, for example 170045 becomes 170046. With no rows the aggregate yields NULL,
     * which the cursor reads as 0, so the fallback below applies.
     */
    public static String GenerateID() {
        String newID = "";
        Cursor cursor;

        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT MAX(CAST(nip as integer)) + 1 " +
                        "FROM cliente where usuario = ?",
                new String[]{SQLite.usuario.Codigo()});

        if (cursor.moveToFirst()) {
            newID = String.valueOf(cursor.getLong(0));
        } else {
            newID = String.valueOf(SQLite.usuario.Autorizacion).concat("001");
        }
        cursor.close();
        sqLiteDatabase.close();

        // Sin clientes previos, el primer NIP parte de la autorización del usuario
        if (newID.equals("0")) {
            newID = String.valueOf(SQLite.usuario.Autorizacion).concat("001");
        }

        return newID;
    }

    /**
     * Looks up by local id; returns null when no row matches, otherwise the first row.
     */
    public static Cliente get(int Id) {
        Cliente Item = null;

        Cursor cursor;

        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM cliente WHERE idcliente  = ?", new String[]{String.valueOf(Id)});

        if (cursor.moveToFirst()) {
            Item = Cliente.AsignaDatos(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    /**
     * Looks up by NIP text; if several rows share it, only the first one the query returns is
     * used.
     */
    public static Cliente get(String nip) {
        Cliente Item = null;

        Cursor cursor;

        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM cliente WHERE nip  = ?", new String[]{nip});

        if (cursor.moveToFirst()) {
            Item = Cliente.AsignaDatos(cursor);
        }

        cursor.close();
        sqLiteDatabase.close();

        return Item;
    }

    /**
     * Loads every comprobante whose clienteid equals this client's local id, ordered by
     * idcomprobante. The list is cleared first, so earlier callers holding it see the new
     * contents; on an exception the list keeps whatever was added before the failure.
     */
    public ArrayList<Comprobante> getComprobantesClientes() {
        Cursor cursor;
        Comprobante comprobante;

        if (nComprobante == null)
            nComprobante = new ArrayList<>();
        else
            nComprobante.clear();

        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            cursor = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where clienteid = ? " +
                            "ORDER BY idcomprobante",
                    new String[]{this.Codigo()});

            if (cursor.moveToFirst()) {
                do {
                    comprobante = Comprobante.AsignaDatos(cursor);

                    // Comprobante.AsignaDatos may return null for a row it cannot read; such rows
                    // are left out.
                    if (comprobante != null) {
                        nComprobante.add(comprobante);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        return this.nComprobante;
    }

    /**
     * Builds a client from the cursor's current row for the given user. Columns are read by
     * position, so the table order must match these indexes; position 12 is not read. Any failure
     * is printed and the partly filled client is still returned.
     */
    public static Cliente AsignaDatos(Usuario user, Cursor cursor) {
        Cliente Item = null;
        try {
            Item = new Cliente(user);

            Item.IdCliente = cursor.getInt(0);
            Item.Nip = cursor.getString(1);
            Item.RazonSocial = cursor.getString(2);
            Item.NombreComercial = cursor.getString(3);
            Item.Direccion = cursor.getString(4);
            Item.Ubicacion = cursor.getInt(5);
            Item.Correo = cursor.getString(6);
            Item.Fono1 = cursor.getString(7);
            Item.Fono2 = cursor.getString(8);
            Item.Fono3 = cursor.getString(9);
            Item.CodigoSistema = cursor.getInt(10);
            Item.UltimaTarea = cursor.getInt(11);
            Item.Lat = cursor.getDouble(13);
            Item.Lon = cursor.getDouble(14);
            Item.Actualizado = cursor.getInt(15);
            Item.FechaNacimiento = cursor.getString(16);
            Item.TipoDocumento = cursor.getString(17);
            Item.Apellido = cursor.getString(18);
            Item.Nombre = cursor.getString(19);
            Item.Direccion2 = cursor.getString(20);
            Item.Referencia = cursor.getString(21);
            Item.TipoCliente = cursor.getString(22);
            Item.Observacion = cursor.getString(23);
            Item.FechaCarga = cursor.getString(24);
            Item.ReferidoPor = cursor.getInt(25);
            Item.ProximoContacto = cursor.getString(26);
            Item.Provincia = cursor.getString(27);
            Item.Canton = cursor.getString(28);
            Item.Parroquia = cursor.getString(29);
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        return Item;
    }

    /**
     * Same mapping as the overload above, but the client is bound to the session user in
     * SQLite.usuario.
     */
    public static Cliente AsignaDatos(Cursor cursor) {
        Cliente Item = null;

        try {
            Item = new Cliente(SQLite.usuario);

            Item.IdCliente = cursor.getInt(0);
            Item.Nip = cursor.getString(1);
            Item.RazonSocial = cursor.getString(2);
            Item.NombreComercial = cursor.getString(3);
            Item.Direccion = cursor.getString(4);
            Item.Ubicacion = cursor.getInt(5);
            Item.Correo = cursor.getString(6);
            Item.Fono1 = cursor.getString(7);
            Item.Fono2 = cursor.getString(8);
            Item.Fono3 = cursor.getString(9);
            Item.CodigoSistema = cursor.getInt(10);
            Item.UltimaTarea = cursor.getInt(11);
            Item.Lat = cursor.getDouble(13);
            Item.Lon = cursor.getDouble(14);
            Item.Actualizado = cursor.getInt(15);
            Item.FechaNacimiento = cursor.getString(16);
            Item.TipoDocumento = cursor.getString(17);
            Item.Apellido = cursor.getString(18);
            Item.Nombre = cursor.getString(19);
            Item.Direccion2 = cursor.getString(20);
            Item.Referencia = cursor.getString(21);
            Item.TipoCliente = cursor.getString(22);
            Item.Observacion = cursor.getString(23);
            Item.FechaCarga = cursor.getString(24);
            Item.ReferidoPor = cursor.getInt(25);
            Item.ProximoContacto = cursor.getString(26);
            Item.Provincia = cursor.getString(27);
            Item.Canton = cursor.getString(28);
            Item.Parroquia = cursor.getString(29);
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        return Item;
    }

    /**
     * Returns one line per missing field, or an empty string when nothing is missing. A latitude
     * or longitude of exactly 0 counts as missing.
     */
    public String Validate() {
        String Mensaje = "";

        if (this.TipoDocumento.equals("00"))
            Mensaje += "   -   Tipo de identificación\n";

        if (this.Nip.equals(""))
            Mensaje += "   -   NIP\n";

        if (this.RazonSocial.trim().equals(""))
            Mensaje += "  -  Razón Social\n";

        if (this.NombreComercial.equals(""))
            Mensaje += "   -   Nombre de la tienda o comercio\n";

        if (this.Direccion.equals(""))
            Mensaje += "   -   Dirección\n";

        if (this.Lat == 0 || this.Lon == 0)
            Mensaje += "   -   Coordenadas. Por favor verificar que el GPS esté activo";

        return Mensaje;
    }

    /**
     * Adds a format check of the NIP by document type on top of the base checks. Types 04 and 05
     * go through Identificacion.Validar; 06 and 08 only need at least 5 non-blank characters, so "
     * 12 " fails; 00 adds nothing here because the base check already flagged it; any other code
     * is always rejected.
     */
    public String Validate(boolean ValidaNIP) {
        String Mensaje = this.Validate();

        if (ValidaNIP) {
            switch (this.TipoDocumento) {
                case "00":
                    break;
                case "04":
                case "05":
                    if (!new Identificacion().Validar(this.Nip))
                        Mensaje += "   -   Número de identificación no válido.";
                    break;
                case "06":
                case "08":
                    if (this.Nip.trim().length() < 5)
                        Mensaje += "   -   Número de identificación no válido";
                    break;
                default:
                    Mensaje += "   -   Número de identificación no válido";
                    break;
            }
        }

        return Mensaje;
    }

    public ArrayList<Tarea> Tareas() {
        return Tarea.getAll(this);
    }

    /**
     * Starts from the session user's login map so the credentials travel with the client fields.
     */
    public HashMap<String, String> Map() {
        HashMap<String, String> nMap = SQLite.usuario.MapLogin();

        // A CodigoSistema of 0 is sent as an empty idpersona rather than "0".
        if (this.CodigoSistema != 0) {
            nMap.put("idpersona", String.valueOf(this.CodigoSistema));
        } else {
            nMap.put("idpersona", "");
        }

        nMap.put("tiponip", this.TipoDocumento);
        nMap.put("nip", this.Nip);
        nMap.put("razonsocial", this.RazonSocial);
        nMap.put("nombrecomercial", this.NombreComercial);
        // parroquiaid comes from the session user's Ubicacion, not from this client's Ubicacion
        // field.
        nMap.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
        nMap.put("direccion", this.Direccion);
        nMap.put("fono1", this.Fono1);
        nMap.put("fono2", this.Fono2);
        nMap.put("fono3", this.Fono3);
        nMap.put("correo", this.Correo);
        nMap.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
        nMap.put("categoriapersona", "23");
        nMap.put("lat", String.valueOf(this.Lat));
        nMap.put("lon", String.valueOf(this.Lon));
        nMap.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));

        return nMap;
    }

    /**
     * Builds the same keys as Map, then adds the extended personal and location fields.
     */
    public HashMap<String, String> MapComplete() {
        HashMap<String, String> nMap = SQLite.usuario.MapLogin();

        if (this.CodigoSistema != 0) {
            nMap.put("idpersona", String.valueOf(this.CodigoSistema));
        } else {
            nMap.put("idpersona", "");
        }

        nMap.put("tiponip", this.TipoDocumento);
        nMap.put("nip", this.Nip);
        nMap.put("razonsocial", this.RazonSocial);
        nMap.put("nombrecomercial", this.NombreComercial);
        nMap.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
        nMap.put("direccion", this.Direccion);
        nMap.put("fono1", this.Fono1);
        nMap.put("fono2", this.Fono2);
        nMap.put("fono3", this.Fono3);
        nMap.put("correo", this.Correo);
        nMap.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
        nMap.put("categoriapersona", "23");
        nMap.put("lat", String.valueOf(this.Lat));
        nMap.put("lon", String.valueOf(this.Lon));
        nMap.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));
        nMap.put("apellidos", this.Apellido);
        nMap.put("nombres", this.Nombre);
        nMap.put("direccion2", this.Direccion2);
        nMap.put("referencia", this.Referencia);
        // Only the first character of TipoCliente is sent, for example "ABC" becomes "A"; an empty
        // value is sent as "N".
        nMap.put("tipocliente", (this.TipoCliente.length() > 0 ? this.TipoCliente.substring(0, 1) : "N"));
        nMap.put("observacion", this.Observacion);
        nMap.put("referidopor", String.valueOf(this.ReferidoPor));
        nMap.put("proximocontacto", this.ProximoContacto);
        nMap.put("provincia", this.Provincia);
        nMap.put("canton", this.Canton);
        nMap.put("parroquia", this.Parroquia);

        return nMap;
    }

    /**
     * Same client keys as Map plus fechanacimiento, but without the login entries. A JSONException
     * is only printed, so the keys added before it are still returned.
     */
    public String ToJSon() {
        JSONObject nMap = new JSONObject();
        String JsonRet = "";

        try {
            if (this.CodigoSistema != 0) {
                nMap.put("idpersona", String.valueOf(this.CodigoSistema));
            } else {
                nMap.put("idpersona", "");
            }

            nMap.put("tiponip", this.TipoDocumento);
            nMap.put("nip", this.Nip);
            nMap.put("razonsocial", this.RazonSocial);
            nMap.put("nombrecomercial", this.NombreComercial);
            nMap.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
            nMap.put("direccion", this.Direccion);
            nMap.put("fono1", this.Fono1);
            nMap.put("fono2", this.Fono2);
            nMap.put("fono3", this.Fono3);
            nMap.put("correo", this.Correo);
            nMap.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
            nMap.put("categoriapersona", "23");
            nMap.put("lat", String.valueOf(this.Lat));
            nMap.put("lon", String.valueOf(this.Lon));
            nMap.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));
            nMap.put("fechanacimiento", this.FechaNacimiento);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRet = nMap.toString();
        return JsonRet;
    }

    /**
     * JSON form of MapComplete's client keys, again without the login entries.
     */
    public String ToJSonComplete() {
        JSONObject nMap = new JSONObject();
        String JsonRet = "";

        try {
            if (this.CodigoSistema != 0) {
                nMap.put("idpersona", String.valueOf(this.CodigoSistema));
            } else {
                nMap.put("idpersona", "");
            }

            nMap.put("tiponip", this.TipoDocumento);
            nMap.put("nip", this.Nip);
            nMap.put("razonsocial", this.RazonSocial);
            nMap.put("nombrecomercial", this.NombreComercial);
            nMap.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
            nMap.put("direccion", this.Direccion);
            nMap.put("fono1", this.Fono1);
            nMap.put("fono2", this.Fono2);
            nMap.put("fono3", this.Fono3);
            nMap.put("correo", this.Correo);
            nMap.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
            nMap.put("categoriapersona", "23");
            nMap.put("lat", String.valueOf(this.Lat));
            nMap.put("lon", String.valueOf(this.Lon));
            nMap.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));
            nMap.put("apellidos", this.Apellido);
            nMap.put("nombres", this.Nombre);
            nMap.put("direccion2", this.Direccion2);
            nMap.put("referencia", this.Referencia);
            nMap.put("tipocliente", (this.TipoCliente.length() > 0 ? this.TipoCliente.substring(0, 1) : "N"));
            nMap.put("observacion", this.Observacion);
            nMap.put("referidopor", String.valueOf(this.ReferidoPor));
            nMap.put("proximocontacto", this.ProximoContacto);
            nMap.put("provincia", this.Provincia);
            nMap.put("canton", this.Canton);
            nMap.put("parroquia", this.Parroquia);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRet = nMap.toString();
        return JsonRet;
    }

    /**
     * The local id as text, "0" until the client is saved; used as the bind value for idcliente
     * and clienteid.
     */
    public String Codigo() {
        return String.valueOf(this.IdCliente);
    }
}
