package ec.ideas.lacteosapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date, number and message helpers shared by the screens and models.
 */
public class Utils {

    /**
     * Request code of the permission prompt; mAcitivity closes when location is refused.
     */
    private static final int REQUEST_PERMISOS = 1000;

    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * The current date and time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String getDateFormat(String formato) {
        return new SimpleDateFormat(formato, Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Today as dd/MM/yyyy.
     */
    public static String getDateNow() {
        return getDateFormat("dd/MM/yyyy");
    }

    /**
     * Spanish name of a zero-based month (0 is January); abreviado gives its first three letters.
     */
    public static String getMes(int mes, boolean abreviado) {
        String nombre = MESES[mes];
        return abreviado ? nombre.substring(0, 3) : nombre;
    }

    /**
     * Rounds half up and keeps that many decimals in its text, e.g. 2.5 to 2 decimals gives
     * "2.50" and 2.675 gives "2.68".
     */
    public static BigDecimal RoundDecimal(double valor, int decimales) {
        return BigDecimal.valueOf(valor).setScale(decimales, RoundingMode.HALF_UP);
    }

    /**
     * Amount with a dollar sign, thousands separators and the given decimals, e.g. "$1,234.50".
     */
    public static String FormatoMoneda(double valor, int decimales) {
        return String.format(Locale.US, "$%,." + decimales + "f", valor);
    }

    public static void showMessage(Context context, String mensaje) {
        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the text to the clipboard; returns false when there is no clipboard.
     */
    public static boolean CopyToClipboard(Context context, String texto) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null)
            return false;
        clipboard.setPrimaryClip(ClipData.newPlainText("texto", texto));
        return true;
    }

    /**
     * Asks for location and, from Android 12 on, Bluetooth connect when any of them is missing.
     * Fine location goes first, because mAcitivity checks the first result.
     */
    public static void verificarPermisos(Activity activity) {
        List<String> permisos = new ArrayList<>();
        permisos.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permisos.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            permisos.add(Manifest.permission.BLUETOOTH_CONNECT);

        for (String permiso : permisos) {
            if (ContextCompat.checkSelfPermission(activity, permiso) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permisos.toArray(new String[0]), REQUEST_PERMISOS);
                return;
            }
        }
    }
}
