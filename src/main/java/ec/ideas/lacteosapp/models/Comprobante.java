/*
 * Models an invoice-style voucher stored in the local SQLite database: header fields, a list of
 * DetalleComprobante lines, and conversions to request maps and JSON. A voucher is built for a
 * client and filled through NuevoItem. Validate then checks it and, when the session user has a
 * branch, assigns the sequence number and access key. Save writes the header, advances the branch
 * sequence and rewrites the lines through SaveDetalle. Static lookups rebuild vouchers from cursor
 * rows with the AsignaDatos overloads. Every method shares the static sqLiteDatabase handle, and
 * many read the session user SQLite.usuario.
 */
package ec.ideas.lacteosapp.models;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ec.ideas.lacteosapp.SQLite;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Comprobante {

	/**
	 * Shared by all instances and by the static methods; each method reassigns it from
	 * SQLite.sqlDB and most close it before returning, so it is not meant to stay open between
	 * calls.
	 */
	public static SQLiteDatabase sqLiteDatabase;
	public int IdComprobante;
	public String Codigo;
	public String TipoComprobante;
	public String CodigoEstablecimiento;
	public String Ambiente;
	public int Secuencial;
	public String PuntoEmision;
	public String SucursalID;
	public Cliente cliente;
	public Usuario usuario;
	public double Total;
	public String Fecha;
	public int Estado;
	public int CodigoSistema;
	public double Lat;
    public double Lon;
	public String tipodePago;
	public double SubtotalIva;
	public double PorcentajeIva;

    public String codigoSRI = null;
    public String abono = null;
    public String saldo = null;
    public String numeroDocumento = null;



	/**
	 * One line of the voucher; it keeps a reference to its parent so Map can copy the parent's
	 * code, branch and system id.
	 */
	public class DetalleComprobante {
		Comprobante Comprobante;
		public Producto Producto;
		public Catalogo Catalogo;
		public double FactorConversion;
		public double Cantidad;
		public double PrecioUnitario;
		
		private DetalleComprobante(Comprobante item) {
			Comprobante = item;
			Producto = null;
			Catalogo = null;
			FactorConversion = 0D;
			Cantidad = 0D;
			PrecioUnitario = 0D;
		}
		
		/**
		 * Builds a request map from the session user's credentials, the parent voucher's fields
		 * and this line; descuento, orden and stock are always fixed strings.
		 */
		public HashMap<String, String> Map(int idPedido)
		{
			HashMap<String, String> nMap = new HashMap<String, String>();
			nMap.put("usuario", SQLite.usuario.Usuario);
			nMap.put("clave", SQLite.usuario.Clave);
			nMap.put("codigo", Comprobante.Codigo);
			nMap.put("sucursalid", Comprobante.SucursalID);
			nMap.put("comprobanteid", String.valueOf(Comprobante.CodigoSistema));
			nMap.put("productoid", Producto.Codigo());
			nMap.put("unidadid", Catalogo.Codigo());
			nMap.put("cantidad", String.valueOf(Cantidad));
			nMap.put("preciounitario", String.valueOf(PrecioUnitario));
			nMap.put("descuento", "0");
			nMap.put("orden", "1");
			nMap.put("stock", "0");
			return nMap;
		}

		public double getSubTotal()
		{
			// Net amount plus the product's tax on it, e.g. 2 units at 5.00 with PorcentajeIva 12
			// gives 10 + 1.2 = 11.2.
			return Cantidad*PrecioUnitario + (Cantidad*PrecioUnitario)*Producto.PorcentajeIva/100D;
		}

		public double getSubTotalIva()
		{
			// Net amount without tax; getTotal adds it to SubtotalIva only for products whose
			// PorcentajeIva is above zero.
			return Cantidad*PrecioUnitario;
		}
	}
	
	/**
	 * Lines of this voucher; getProductos replaces its contents with the stored lines, and
	 * getTotal, SaveDetalle and ToJSon walk it.
	 */
	public ArrayList<DetalleComprobante> Productos;
	/**
	 * Reused result list of getComprobantesClientes, cleared on each call.
	 */
	public ArrayList<Comprobante> nComprobante;

    /**
     * Leaves Productos null; NuevoItem and getProductos create the list when needed.
     */
    public Comprobante()
    {
        codigoSRI = null;
        abono = null;
        saldo = null;
        numeroDocumento = null;
    }

	/**
	 * Starts with empty branch fields, type "01" and a 12 percent default, then copies branch data
	 * and the session user only when that user has a branch, so usuario stays null otherwise.
	 */
	public Comprobante(Cliente item)
    {
        codigoSRI = null;
        IdComprobante = 0;
		Codigo = "";
		TipoComprobante = "01";
		CodigoEstablecimiento = "";
		Ambiente = "1";
		Secuencial = 0;
		PuntoEmision = "";
		SucursalID = "";

		if (SQLite.usuario.sucursal != null)
		{
			usuario = SQLite.usuario;
			CodigoEstablecimiento = SQLite.usuario.sucursal.CodigoEstablecimiento;
			PuntoEmision = SQLite.usuario.sucursal.PuntoEmision;
			SucursalID = SQLite.usuario.sucursal.IdSucursal;
			Ambiente = SQLite.usuario.sucursal.Ambiente;
		}
		cliente = item;
		Total = 0.0D;
		Estado = 0;
		CodigoSistema = 0;
		Lat = 0D;
		Lon = 0D;
		SubtotalIva = 0.0D;
		PorcentajeIva = 12D;
		Productos = new ArrayList<DetalleComprobante>();
	}
	
	public boolean Save()
	{
		try
		{
			// Recomputes Total and SubtotalIva from the lines so the stored header matches them.
			getTotal();
			String[] values = new String[19];
			int i = 0;
			// A null id lets SQLite assign one for a new voucher; a non-zero id makes INSERT OR
			// REPLACE overwrite the existing row.
			values[i++] = IdComprobante == 0 ? null : String.valueOf(IdComprobante);
			values[i++] = Codigo;
			values[i++] = TipoComprobante;
			values[i++] = CodigoEstablecimiento;
			values[i++] = PuntoEmision;
			values[i++] = Ambiente;
			values[i++] = String.valueOf(Secuencial);
			values[i++] = SucursalID;
			values[i++] = cliente.Codigo();
			values[i++] = String.valueOf(Total);
			values[i++] = usuario.Codigo();
			values[i++] = Fecha;
			values[i++] = String.valueOf(Estado);
			values[i++] = String.valueOf(CodigoSistema);
			values[i++] = String.valueOf(Lat);
			values[i++] = String.valueOf(Lon);
			values[i++] = String.valueOf(SubtotalIva);
			values[i++] = String.valueOf(PorcentajeIva);
			// The array holds 19 entries in the same order as the column list below; adding a
			// column means changing both.
			values[i++] = cliente.Nip;

			sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
			sqLiteDatabase.execSQL("INSERT OR REPLACE INTO comprobante(idcomprobante, codigo, tipocomprobante, codigoestablecimiento, puntoemision, ambiente, secuencial, sucursalid, clienteid, total, usuarioid, fecha, estado, codigosistema, lat, lon, subtotaliva, porcentajeiva, nip) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);

			// A new voucher takes the id the helper reports for the last insert; an existing one
			// has its old lines deleted so SaveDetalle rewrites them without stale rows.
			if (IdComprobante == 0)
				IdComprobante = SQLite.sqlDB.getLastId();
			else
				sqLiteDatabase.execSQL("DELETE FROM detallecomprobante WHERE comprobanteid = ?", new String[]{String.valueOf(IdComprobante)});

			sqLiteDatabase.close();
			// Stores Secuencial + 1 for this branch, point and type, so the next Validate picks
			// the following number.
			actualizasecuencial();
            Log.d("okEncabezado", "guardó cabecera");
			// The result is true only if the lines were stored as well; a header written before a
			// line failure stays in place.
			return SaveDetalle();
		}
		catch (SQLException ec)
		{
			Log.d("errorEncabezado", ec.getMessage());
			return false;
		}
	}

	/**
	 * Inserts one row per line under IdComprobante, which Save must set first; any exception
	 * returns false.
	 */
	boolean SaveDetalle()
	{	
		try {
			sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
			String[] values;
			for (DetalleComprobante item : Productos)
			{
				int i = 0;
				values = new String[5];
				values[i++] = String.valueOf(IdComprobante);
				values[i++] = item.Producto.Codigo();
				values[i++] = item.Catalogo.Codigo();
				values[i++] = String.valueOf(item.Cantidad);
				values[i++] = String.valueOf(item.PrecioUnitario);
				
				sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detallecomprobante(comprobanteid, productoid, unidadid, cantidad, preciounitario) values(?, ?, ?, ?, ?)", values);
			}
			sqLiteDatabase.close();

            Log.d("okEncabezadoDetalle", "guardó");

			return true;
		} catch (Exception ec) {
			ec.printStackTrace();
            Log.d("errorEncabezadoDetalle", ec.getMessage());
			return false;
		}
	}
	
	/**
	 * Reloads Productos from the database, replacing any unsaved in-memory lines, and resolves
	 * product and unit through Producto.get and Catalogo.get.
	 */
	public ArrayList<DetalleComprobante> getProductos()
	{
		if (Productos == null)
			Productos = new ArrayList<DetalleComprobante>();
		else
			Productos.clear();
		
		try 
		{
			sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM detallecomprobante WHERE comprobanteid = ?", new String[] { String.valueOf(IdComprobante) });
			
			DetalleComprobante Item;
			if (cursor.moveToFirst())
			{
				do {
					Item = new DetalleComprobante(this);
					// Columns 1 to 4 are read as product id, unit id, quantity and unit price.
					Item.Producto = Producto.get(cursor.getInt(1));
					Item.Catalogo = Catalogo.get(cursor.getInt(2));
					Item.Cantidad = cursor.getDouble(3);
					Item.PrecioUnitario = cursor.getDouble(4);
					Productos.add(Item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception ec) {
			ec.printStackTrace();
		}
		return Productos;
	}
	
	/**
	 * Total adds each line with tax; SubtotalIva adds only taxed lines without tax. E.g. a taxed
	 * line of 10.00 at 12 percent and an untaxed line of 5.00 give Total 16.2 and SubtotalIva 10.
	 */
	public double getTotal()
	{
		Total = 0D;
        SubtotalIva = 0D;
		for (DetalleComprobante item : Productos)
		{
			Total += item.getSubTotal();
            if (item.Producto.PorcentajeIva > 0D)
                SubtotalIva += item.getSubTotalIva();
		}
		return Total;
	}
	
	/**
	 * Returns an empty string when the voucher is valid, otherwise the concatenated messages.
	 * Total is checked as last computed, since getTotal is not called here.
	 */
	public String Validate() {
	    String retorno = "";
	    
		// The access key needs the user's branch, so without one only the branch message is given.
		if (SQLite.usuario.sucursal != null)
			Codigo = GenerarCodigo();

		// Any of the three branch fields empty adds the branch message.
		if (CodigoEstablecimiento.equals("") || PuntoEmision.equals("") || SucursalID.equals(""))
			retorno = retorno.concat("   -   Datos de la Sucursal para emitir factura.\n");
		
		if (cliente == null)
			retorno = retorno.concat("   -   Cliente.\n");
		
		// An empty list and a zero total are exclusive: only one of those two messages can appear.
		if (Productos.size() == 0)
			retorno = retorno.concat("   -   Agregar ítems a la factura.");
		else if (Total == 0)
			retorno = retorno.concat("   -   El Total del comprobante debe ser mayor que cero");

        // A client whose Nip equals this fixed value may not be billed above 200.
        if (cliente != null && cliente.Nip.equals("9999999999999") && Total > 200)
            retorno = retorno.concat("   -   El valor de la factura para consumidor final no puede ser mayor que $200.\n");
		
		return retorno;
	}
	
	/**
	 * Loads every stored voucher of this voucher's client, ordered by id; rows that AsignaDatos
	 * cannot map are skipped.
	 */
	public ArrayList<Comprobante> getComprobantesClientes()
	{
		if (nComprobante == null)
			nComprobante = new ArrayList<>();
		
		// Limpia el arreglo
		nComprobante.clear();
		try 
		{
			sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(
				"SELECT * FROM comprobante where clienteid = ? ORDER BY idcomprobante",
				new String[] { cliente.Codigo() });
			
			Comprobante Item;
			if (cursor.moveToFirst())
			{
				do {
					Item = AsignaDatos(cursor);
					if (Item != null)
						nComprobante.add(Item);
				} while (cursor.moveToNext());
			}

			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception ec) {
			ec.printStackTrace();
		}
		return nComprobante;
	}

	// Clave de acceso: fecha, tipo, RUC, ambiente, serie, secuencial, código numérico y dígito verificador
	private String GenerarCodigo() {
		Secuencial = ultimosecuencial();
		
		Locale loc = Locale.US;
		DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", loc);
		// The current date in ddMMyyyy is followed by the fixed type "01".
		String cod = dateFormat.format(Calendar.getInstance().getTime()).concat("01");
		cod = cod.concat(SQLite.usuario.sucursal.RUC);
		cod = cod.concat(SQLite.usuario.sucursal.Ambiente);
		cod = cod.concat(CodigoEstablecimiento);
		cod = cod.concat(PuntoEmision);
		// The sequence is zero-padded to nine digits, e.g. 45 becomes 000000045; the check digit
		// from SQLite.DigitoVerificador is appended last.
		cod = cod.concat(String.format(loc,"%09d", Secuencial)).concat("123456781");
		return cod.concat(String.valueOf(SQLite.DigitoVerificador(cod)));
	}
	
	/**
	 * Serializes header and lines into one JSON string; a JSONException yields an empty string.
	 */
	public String ToJSon()
	{
		JSONObject nMap = new JSONObject();
        try {
	        nMap.put("codigo", Codigo);
			nMap.put("tipocomprobante", TipoComprobante);
			nMap.put("codigoestablecimiento", CodigoEstablecimiento);
			nMap.put("puntoemision", PuntoEmision);
			nMap.put("secuencial", String.valueOf(Secuencial));
			// Uses the session user's parent branch, not this voucher's SucursalID.
			nMap.put("sucursalid", SQLite.usuario.sucursal.SucursalPadreID);
			nMap.put("cliente", cliente.ToJSon());
			nMap.put("total", String.valueOf(Total));
			nMap.put("descuento", "0");
			nMap.put("usuarioid", SQLite.usuario.Codigo());
			nMap.put("fecha", Fecha);
			nMap.put("estado", "0");
			nMap.put("xml", "");
			nMap.put("estadoautorizacion", "0");
			nMap.put("lat", String.valueOf(Lat));
			nMap.put("lon", String.valueOf(Lon));
			nMap.put("subtotaliva", String.valueOf(SubtotalIva));
			nMap.put("porcentajeiva", String.valueOf(PorcentajeIva));

			JSONArray jsonArray = new JSONArray();

			JSONObject iM;
            int i = 1;
			for (DetalleComprobante item : Productos) {
				iM = new JSONObject();
				iM.put("productoid", item.Producto.Codigo());
				iM.put("unidadid", item.Catalogo.Codigo());
				iM.put("cantidad", String.valueOf(item.Cantidad));
				iM.put("preciounitario", String.valueOf(item.PrecioUnitario));
				iM.put("descuento", "0");
				// Lines are numbered from 1 in list order.
				iM.put("orden", String.valueOf(i));
				iM.put("stock", "0");

				jsonArray.put(iM);
				i++;
			}
			nMap.put("detalle", jsonArray);

			return nMap.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	public String NumeroFactura()
	{
		// Example: establishment "001", point "002" and Secuencial 45 give "001-002-000000045".
		return CodigoEstablecimiento + "-" + PuntoEmision + "-" + String.format(Locale.US,"%09d", Secuencial);
	}
	
	/**
	 * Looks up the tarea table by authorization and id, mapping only the first match with the
	 * client-supplied overload; returns null when nothing matches.
	 */
	public static Comprobante get(Cliente client, int Autorizacion, int Id)
	{
		Comprobante Item = null;
		sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE autorizacion = ? and idtarea = ?", new String[] {String.valueOf(Autorizacion), String.valueOf(Id)});
		
		if (cursor.moveToFirst())
		{
			Item = AsignaDatos(client, cursor);
		}
		
		cursor.close();
		sqLiteDatabase.close();
		return Item;
	}


	/**
	 * Loads one voucher by id; null when no row matches or on any exception, which is only logged.
	 */
	public static Comprobante get(Integer idComprobante) {
		Comprobante Item = null;

		try {
			sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(
					"SELECT * FROM comprobante WHERE idcomprobante = ?",
					new String[]{idComprobante.toString()});

			if (cursor.moveToFirst()) {
				Item = AsignaDatos(cursor);
			}
			cursor.close();
			sqLiteDatabase.close();

		} catch(Exception ex) {
			Log.d("TAGCOMPROBANTE", "get(): "+ex.getMessage());
		}
		return Item;
	}

	/**
	 * Writes only Estado and CodigoSistema for this id; other fields are left as stored.
	 */
	public boolean ActualizarEstado()
	{
		try
		{
			sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
			sqLiteDatabase.execSQL("UPDATE comprobante set estado = ?, codigosistema = ? WHERE idcomprobante = ?",
					new String[]{String.valueOf(Estado), String.valueOf(CodigoSistema), String.valueOf(IdComprobante)});
			sqLiteDatabase.close();
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
	}
	
	/**
	 * Reads the stored next number for this branch, establishment, point and type; a missing row
	 * or a stored 0 both give 1.
	 */
	private int ultimosecuencial()
	{
		int Rslt = 0;
		
		sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT secuencial as sec FROM secuencial WHERE sucursalid = ? AND codigoestablecimiento = ? AND puntoemision = ? AND tipocomprobante = ? ", 
				new String[] { SucursalID, CodigoEstablecimiento, PuntoEmision, TipoComprobante });
		
		if (cursor.moveToFirst())
			Rslt = cursor.getInt(0);
		cursor.close();
		if (Rslt == 0)
			Rslt = 1;
		return Rslt;
	}
	
	/**
	 * INSERT OR REPLACE lets the same statement create or overwrite the sequence row for this key.
	 */
	private boolean actualizasecuencial()
	{
		try {
			sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
			sqLiteDatabase.execSQL("INSERT OR REPLACE INTO secuencial(secuencial, sucursalid, codigoestablecimiento, puntoemision, tipocomprobante) VALUES(?, ?, ?, ?, ?) ", 
					new String[] { String.valueOf(Secuencial + 1), SucursalID, CodigoEstablecimiento, PuntoEmision, TipoComprobante });
			
			return true;
		} catch (Exception ec) {
			ec.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns every tarea row of the client mapped through AsignaDatos, adding whatever that call
	 * returns.
	 */
	public static ArrayList<Comprobante> getAll(Cliente client)
	{
		ArrayList<Comprobante> Items = new ArrayList<>();
		sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE clienteid = ?", new String[] { client.Codigo() });

        Comprobante Item;
		if (cursor.moveToFirst())
		{
			do {
				Item = AsignaDatos(client, cursor);
                Items.add(Item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		sqLiteDatabase.close();
		return Items;
	}

	/**
	 * Vouchers of one user and branch with a single type, excluding estado -1, ordered by estado
	 * then newest id first; fecha must not be null.
	 */
	public static ArrayList<Comprobante> getByUsuario(Integer idUser, String sucursalid, String tipotransaccion, String fecha) {
		ArrayList<Comprobante> Items = new ArrayList<>();

		try {
			String WHERE = "usuarioid = ? and sucursalid = ? and estado not in (-1) and tipocomprobante in (?) ";
			String[] params = new String[]{idUser.toString(), sucursalid, tipotransaccion};

			// A non-empty fecha becomes a prefix match, e.g. "2" matches any fecha starting with
			// "2".
			if (!fecha.equals("")) {
				WHERE += "and fecha like ? ";
				// The parameter array is rebuilt so its order follows the placeholders in WHERE.
				params = new String[]{idUser.toString(), sucursalid, tipotransaccion, fecha+"%"};
			}

			sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery(
					"SELECT * FROM comprobante WHERE " + WHERE + "ORDER BY estado, idcomprobante desc",
					params);

			Comprobante Item;
			if (cursor.moveToFirst()) {
				do {
					Item = AsignaDatos(cursor);
					if (Item != null)
						Items.add(Item);
				} while (cursor.moveToNext());
			}

			cursor.close();

			sqLiteDatabase.close();

			Log.d("TAGCOMPROBANTE", "NUMERO COMPROBANTES: "+ Items.size());
		} catch (SQLiteException e) {
			Log.d("TAGCOMPROBANTE", "getByUsuario(): "+ e.getMessage());
		}

		return Items;
	}
	
	/**
	 * Builds a voucher for the given client from fixed column positions; any exception returns
	 * null.
	 */
	public static Comprobante AsignaDatos(Cliente client, Cursor cursor)
	{
		Comprobante Item = null;
		try
		{
			Item = new Comprobante(client);
			Item.IdComprobante = cursor.getInt(0);
			Item.Codigo = cursor.getString(1);
			Item.TipoComprobante = cursor.getString(2);
			Item.CodigoEstablecimiento = cursor.getString(3);
			Item.PuntoEmision = cursor.getString(4);
			Item.SucursalID = cursor.getString(5);
			Item.cliente = client;
			Item.Total = cursor.getDouble(7);
			Item.Fecha = cursor.getString(9);
			Item.Estado = cursor.getInt(10);
			Item.CodigoSistema = cursor.getInt(11);
			Item.Secuencial = cursor.getInt(12);
			Item.Ambiente = cursor.getString(13);
			Item.Lat = cursor.getDouble(20);
            Item.Lon = cursor.getDouble(21);
			Item.SubtotalIva = cursor.getDouble(22);
			Item.PorcentajeIva = cursor.getDouble(23);
		} catch (Exception ec) {
			ec.printStackTrace();
			Item = null;
		}
		return Item;
	}

	/**
	 * Column positions follow the comprobante table. The client is looked up by the value in
	 * column 18, falling back to the id in column 6. Any exception yields null, and callers skip
	 * those rows.
	 */
	public static Comprobante AsignaDatos(Cursor cursor) {
		Comprobante Item = null;
		try {

			// The cursor must already be positioned on a row, as every caller ensures through
			// moveToFirst or moveToNext.
			Cliente client = Cliente.get(cursor.getString(18));
			if (client==null)
				client = Cliente.get(cursor.getInt(6));


			Item = new Comprobante(client);
			Item.IdComprobante = cursor.getInt(0);
			Item.Codigo = cursor.getString(1);
			Item.TipoComprobante = cursor.getString(2);
			Item.CodigoEstablecimiento = cursor.getString(3);
			Item.PuntoEmision = cursor.getString(4);
			Item.SucursalID = cursor.getString(5);
			Item.Total = cursor.getDouble(7);
			// The row's user gets a Usuario of its own, so the session user is left as it is.
			Item.usuario = new Usuario();
			Item.usuario.IdUsuario = cursor.getInt(8);
			Item.Fecha = cursor.getString(9);
			Item.Estado = cursor.getInt(10);
			Item.CodigoSistema = cursor.getInt(11);
			Item.Secuencial = cursor.getInt(12);
			Item.Ambiente = cursor.getString(13);
			Item.SubtotalIva = cursor.getDouble(14);
			Item.PorcentajeIva = cursor.getDouble(15);
			Item.Lat = cursor.getDouble(16);
			Item.Lon = cursor.getDouble(17);
		} catch (Exception ec) {
			ec.printStackTrace();
			Log.d("errorComprobantes", ec.getMessage());
			Item = null;
		}
		return Item;
	}
	
	/**
	 * Reloads the lines from the database first, then fills the header map with the session user's
	 * credentials; clienteid comes from the client's CodigoSistema.
	 */
	public HashMap<String, String> Map() {
		HashMap<String, String> nMap = new HashMap<String, String>();
		
		getProductos();
		nMap.put("usuario", SQLite.usuario.Usuario);
		nMap.put("clave", SQLite.usuario.Clave);
		
        nMap.put("codigo", Codigo);
		nMap.put("tipocomprobante", TipoComprobante);
		nMap.put("codigoestablecimiento", CodigoEstablecimiento);
		nMap.put("puntoemision", PuntoEmision);
		nMap.put("secuencial", String.valueOf(Secuencial));
		nMap.put("sucursalid", SucursalID);
		nMap.put("clienteid", String.valueOf(cliente.CodigoSistema));
		nMap.put("total", String.valueOf(Total));
		nMap.put("descuento", "0");
		nMap.put("usuarioid", SQLite.usuario.Codigo());
		nMap.put("fecha", Fecha);
		nMap.put("estado", "0");
		nMap.put("xml", "");
		nMap.put("estadoautorizacion", "0");
		return nMap;
	}
	
	/**
	 * Creates an empty line tied to this voucher, appends it to Productos and returns it for the
	 * caller to fill.
	 */
	public DetalleComprobante NuevoItem()
	{
		DetalleComprobante item = new DetalleComprobante(this);
		if (Productos == null)
			Productos = new ArrayList<Comprobante.DetalleComprobante>();
		Productos.add(item);
		return item;
	}

	@Override
	public String toString() {
		// Example: IdComprobante 7 gives "-7".
		return "-"+String.valueOf(IdComprobante);
	}


}
