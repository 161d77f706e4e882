/*
 * The app's SQLiteOpenHelper and its shared session state. onCreate lays out every local table with
 * its columns in the order that the models read by position (AsignaDatos and friends), and with
 * the keys that their INSERT OR REPLACE statements rely on. The static helpers convert text to
 * numbers, hash the password, compute the access key's check digit and read or fill an
 * activity's views by id.
 */
package ec.ideas.lacteosapp;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Spinner;
import android.widget.TextView;

import ec.ideas.lacteosapp.models.Usuario;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SQLite extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lacteosapp.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The one helper of the app, created by mAcitivity before any model reads or writes.
     */
    public static SQLite sqlDB;
    /**
     * The logged-in user; null until a PIN login or a registration succeeds.
     */
    public static Usuario usuario;
    /**
     * True once the routes of the session user have been downloaded.
     */
    public static boolean initialData = false;
    public static String linkdescarga = "";
    public static String newversion = "";
    public static String MensajeError = "Para continuar, los siguientes datos son requeridos:\n";

    public SQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE usuario(idusuario INTEGER PRIMARY KEY, razonsocial TEXT, usuario TEXT, " +
                "clave TEXT, autorizacion INTEGER, pin TEXT, perfil INTEGER, sucursal TEXT, ubicacion INTEGER)");
        db.execSQL("CREATE TABLE sucursal(idsucursal TEXT PRIMARY KEY, codigoestablecimiento TEXT, " +
                "puntoemision TEXT, ambiente TEXT, ruc TEXT, sucursalpadreid TEXT)");
        db.execSQL("CREATE TABLE cliente(idcliente INTEGER PRIMARY KEY AUTOINCREMENT, nip TEXT, razonsocial TEXT, " +
                "nombrecomercial TEXT, direccion TEXT, ubicacion INTEGER, correo TEXT, fono1 TEXT, fono2 TEXT, " +
                "fono3 TEXT, codigosistema INTEGER, ultimatarea INTEGER, usuario INTEGER, lat REAL, lon REAL, " +
                "actualizado INTEGER, fechanacimiento TEXT, tipodocumento TEXT, apellido TEXT, nombre TEXT, " +
                "direccion2 TEXT, referencia TEXT, tipocliente TEXT, observacion TEXT, fechacarga TEXT, " +
                "referidopor INTEGER, proximocontacto TEXT, provincia TEXT, canton TEXT, parroquia TEXT)");
        db.execSQL("CREATE TABLE comprobante(idcomprobante INTEGER PRIMARY KEY, codigo TEXT, tipocomprobante TEXT, " +
                "codigoestablecimiento TEXT, puntoemision TEXT, sucursalid TEXT, clienteid INTEGER, total REAL, " +
                "usuarioid INTEGER, fecha TEXT, estado INTEGER, codigosistema INTEGER, secuencial INTEGER, " +
                "ambiente TEXT, subtotaliva REAL, porcentajeiva REAL, lat REAL, lon REAL, nip TEXT)");
        db.execSQL("CREATE TABLE detallecomprobante(comprobanteid INTEGER, productoid INTEGER, unidadid INTEGER, " +
                "cantidad REAL, preciounitario REAL)");
        db.execSQL("CREATE TABLE secuencial(secuencial INTEGER, sucursalid TEXT, codigoestablecimiento TEXT, " +
                "puntoemision TEXT, tipocomprobante TEXT, " +
                "UNIQUE(sucursalid, codigoestablecimiento, puntoemision, tipocomprobante))");
        db.execSQL("CREATE TABLE tarea(autorizacion INTEGER, idtarea INTEGER, clienteid INTEGER, fecha TEXT, " +
                "total REAL, estado INTEGER, observacion TEXT, usuario INTEGER, pedidoid INTEGER, nip TEXT, " +
                "PRIMARY KEY(autorizacion, idtarea))");
        db.execSQL("CREATE TABLE detalletarea(autorizacion INTEGER, tareaid INTEGER, productoid INTEGER, " +
                "cantidad REAL, presentacionid INTEGER, factorconversion REAL, precio REAL)");
        db.execSQL("CREATE TABLE catalogo(idcatalogo INTEGER PRIMARY KEY, nombre TEXT, abreviatura TEXT, grupocode TEXT)");
        db.execSQL("CREATE TABLE producto(idproducto INTEGER PRIMARY KEY, nombreproducto TEXT, abreviatura TEXT, " +
                "unidadbase INTEGER, pvp1 REAL, pvp2 REAL, pvp3 REAL, pvp4 REAL, pvp5 REAL, porcentajeiva REAL)");
        db.execSQL("CREATE TABLE ruta(idruta INTEGER PRIMARY KEY, nombre TEXT, ubicacion TEXT, horainicio TEXT, " +
                "horallegada TEXT, frecuencia TEXT, usuario INTEGER)");
        db.execSQL("CREATE TABLE persona(idpersona INTEGER PRIMARY KEY, razonsocial TEXT, fono TEXT, " +
                "estadoproducequeso INTEGER, estadoproduceleche INTEGER)");
        // PersonaRuta reads persona.* and then this table from index 5, so constatacion comes first
        // and the two ids that link the row come last.
        db.execSQL("CREATE TABLE detalleruta(constatacion INTEGER, direccion TEXT, secuencia INTEGER, " +
                "cabezasganado INTEGER, hectareaspastoraje INTEGER, lat REAL, lon REAL, rutaconstata TEXT, " +
                "rutaid INTEGER, personaid INTEGER, PRIMARY KEY(rutaid, personaid, constatacion))");
        db.execSQL("CREATE TABLE frecuencia(idfrecuencia INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, " +
                "rutaid INTEGER, usuarioid INTEGER, estado INTEGER)");
        db.execSQL("CREATE TABLE detallefrecuencia(frecuenciaid INTEGER, personaid INTEGER, constatacion INTEGER, " +
                "direccion TEXT, litros REAL, lat REAL, lon REAL, estado INTEGER, fechacaptacion TEXT, " +
                "librasquesoduro REAL, PRIMARY KEY(frecuenciaid, personaid, constatacion))");
        db.execSQL("CREATE TABLE posicion(idposicion INTEGER PRIMARY KEY AUTOINCREMENT, usuarioid INTEGER, " +
                "lat REAL, lon REAL, fechahora TEXT, estado INTEGER)");
        // VisitaCliente skips index 5 when it reads a row and never writes it.
        db.execSQL("CREATE TABLE visitascliente(idvisita INTEGER PRIMARY KEY AUTOINCREMENT, nip TEXT, " +
                "razonsocial TEXT, fonos TEXT, observacion TEXT, fecha TEXT, estado INTEGER, lat REAL, lon REAL, " +
                "tipo INTEGER, hectareas REAL, numerovacas INTEGER, numeroguia TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Row id given by the last insert on the connection the caller still holds open, so it must
     * run after the insert and before that connection is closed; it leaves the connection open.
     */
    public int getLastId() {
        int id = 0;
        Cursor cursor = getWritableDatabase().rawQuery("SELECT last_insert_rowid()", null);
        if (cursor.moveToFirst())
            id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Next id for columna among the rows of tabla that meet condicion: one more than the largest,
     * or 1 when there is none. For example, idtarea 1 to 4 under "autorizacion = 12" give 5.
     */
    public static int getLastId(String tabla, String columna, String condicion) {
        int id = 1;
        SQLiteDatabase db = sqlDB.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(" + columna + "), 0) + 1 FROM " + tabla + " WHERE " + condicion, null);
        if (cursor.moveToFirst())
            id = cursor.getInt(0);
        cursor.close();
        db.close();
        return id;
    }

    /**
     * 0 for text that is not a whole number, e.g. "", "abc" or null.
     */
    public static int IntVal(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 0 for text that is not a number, e.g. "", "abc" or null.
     */
    public static double DoubleVal(String valor) {
        try {
            return Double.parseDouble(valor.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Lower-case hex MD5 of the text, the form in which the password is stored and sent.
     */
    public static String md5(String texto) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(texto.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Modulo-11 check digit of the access key: the digits are weighted 2 to 7 from the right,
     * starting again at 2 after 7, and the digit is 11 minus the sum modulo 11, where 11 gives 0
     * and 10 gives 1.
     */
    public static int DigitoVerificador(String clave) {
        int suma = 0;
        int factor = 2;
        for (int i = clave.length() - 1; i >= 0; i--) {
            suma += Character.getNumericValue(clave.charAt(i)) * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int digito = 11 - suma % 11;
        if (digito == 11)
            return 0;
        if (digito == 10)
            return 1;
        return digito;
    }

    public static void setTextView(Activity activity, String texto, int id) {
        setText(activity, id, texto);
    }

    public static void setText(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }

    public static String getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Text of the spinner's selected entry, or "" when nothing is selected.
     */
    public static String getSpinner(Activity activity, int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        return item == null ? "" : item.toString();
    }
}
