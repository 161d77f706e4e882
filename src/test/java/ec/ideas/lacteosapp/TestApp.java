package ec.ideas.lacteosapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ec.ideas.lacteosapp.models.Catalogo;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.models.Sucursal;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.services.Printer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Shared set-up of the tests: a fresh database and no session (the app keeps both in statics that
 * outlive one test), and a device user taken from the stand-in server's data, as registration
 * would store it.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void reset() {
        SQLite.sqlDB = new SQLite(RuntimeEnvironment.getApplication());
        SQLite.usuario = null;
        SQLite.initialData = false;
        mAcitivity.user = null;
        mAcitivity.PinNuevo = "";
        Printer.btsocket = null;
    }

    /** Stores the stand-in server's user of that name with PIN 1234 and makes it the session's user. */
    public static Usuario user(Activity activity, String usuario) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")),
                StandardCharsets.UTF_8));
        JSONObject found = find(data.getJSONArray("usuarios"), "usuario", usuario);
        Usuario user = new Usuario(activity);
        user.IdUsuario = found.getInt("idpersona");
        user.RazonSocial = found.getString("razonsocial");
        user.Usuario = usuario;
        user.Clave = SQLite.md5(found.getString("password"));
        user.Perfil = found.getInt("perfil");
        user.Autorizacion = found.getInt("auth");
        user.Ubicacion = found.getInt("parroquiaid");
        user.sucursal = Sucursal.AsignaDatos(find(data.getJSONArray("sucursales"), "idsucursal",
                found.getString("sucursal")));
        user.Pin = "1234";
        user.Guardar();
        SQLite.usuario = user;
        return user;
    }

    /** Taps the digits on the screen's keypad (the PIN screen's or Captacion's). */
    public static void typeOnKeypad(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            key(screen.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    private static View key(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, where the app's worker threads post their results, until the
     * condition holds; fails after 10 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * A server on this machine that answers every call with that text, as a failing server does,
     * with the app's setting pointed at it until it is closed.
     */
    public static AutoCloseable answering(String text) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String before = webservice.servidor;
        webservice.servidor = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return () -> {
            server.stop(0);
            webservice.servidor = before;
        };
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) return rows.getJSONObject(i);
        }
        throw new IllegalArgumentException(key + " " + value + " not in stubs/data.json");
    }

    /** A stored product in the unit 1, "UNIDAD". */
    public static Producto producto(int id, String nombre, String abreviatura, double precio, double iva) {
        Catalogo unidad = new Catalogo();
        unidad.IdCatalogo = 1;
        unidad.Nombre = "UNIDAD";
        Assert.assertTrue(unidad.Save());
        Producto producto = new Producto();
        producto.IdProducto = id;
        producto.NombreProducto = nombre;
        producto.Abreviatura = abreviatura;
        producto.UnidadBase = unidad;
        producto.PVP1 = precio;
        producto.PorcentajeIva = iva;
        Assert.assertTrue(producto.Save());
        return producto;
    }
}
