/*
 * Client of the company's server. Every sync job calls servidor + accion: sendURL posts its map as
 * form values, getURL sends its items as query values, and both hand back the reply's text, or ""
 * when the server cannot be reached or answers with an error. toJSON and toJSONObject parse that
 * text, giving null when it is not JSON of that kind. servidor is the one setting for the address;
 * by default it points at this machine, where stubs/server.py stands in for the server.
 */
package ec.ideas.lacteosapp;

import android.util.Log;

import ec.ideas.lacteosapp.models.Item;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class webservice {
    public static String servidor = System.getProperty("lacteosapp.servidor", "http://127.0.0.1:8095/");
    private static final int TIEMPO_CONEXION = 15000;
    private static final int TIEMPO_LECTURA = 30000;

    public String sendURL(String accion, HashMap<String, String> map) {
        HttpURLConnection con = null;
        try {
            StringBuilder datos = new StringBuilder();
            for (Map.Entry<String, String> item : map.entrySet())
                Agrega(datos, item.getKey(), item.getValue());
            byte[] cuerpo = datos.toString().getBytes("UTF-8");

            con = Abrir(servidor + accion);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.setFixedLengthStreamingMode(cuerpo.length);
            OutputStream os = con.getOutputStream();
            os.write(cuerpo);
            os.close();
            return Respuesta(con);
        } catch (Exception e) {
            Log.d("webservice", accion + ": " + e);
            return "";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    public String getURL(String accion, ArrayList<Item> items) {
        HttpURLConnection con = null;
        try {
            StringBuilder datos = new StringBuilder();
            for (Item item : items)
                Agrega(datos, item.Key, item.Value);

            con = Abrir(servidor + accion + (datos.length() > 0 ? "?" + datos : ""));
            con.setRequestMethod("GET");
            return Respuesta(con);
        } catch (Exception e) {
            Log.d("webservice", accion + ": " + e);
            return "";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * null when the text is not a JSON array.
     */
    public JSONArray toJSON(String texto) {
        try {
            return new JSONArray(texto);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * null when the text is not a JSON object.
     */
    public JSONObject toJSONObject(String texto) {
        try {
            return new JSONObject(texto);
        } catch (JSONException e) {
            return null;
        }
    }

    private static HttpURLConnection Abrir(String direccion) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(direccion).openConnection();
        con.setConnectTimeout(TIEMPO_CONEXION);
        con.setReadTimeout(TIEMPO_LECTURA);
        return con;
    }

    /**
     * A null value is sent as empty text.
     */
    private static void Agrega(StringBuilder datos, String clave, String valor) throws UnsupportedEncodingException {
        if (datos.length() > 0)
            datos.append('&');
        datos.append(URLEncoder.encode(clave, "UTF-8")).append('=')
                .append(URLEncoder.encode(valor == null ? "" : valor, "UTF-8"));
    }

    /**
     * The body as UTF-8 text, or "" for a status outside 2xx.
     */
    private static String Respuesta(HttpURLConnection con) throws Exception {
        int codigo = con.getResponseCode();
        if (codigo < 200 || codigo > 299)
            return "";
        InputStream is = con.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        is.close();
        return bytes.toString("UTF-8");
    }
}
