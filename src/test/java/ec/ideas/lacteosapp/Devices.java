package ec.ideas.lacteosapp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up of the devices, played by Robolectric's shadows: a ticket printer paired with the
 * phone, the GPS fix, and a reader of the bytes printed on the printer's socket. Also taps list
 * rows and reads single values from the app's database.
 */
public final class Devices {
    private Devices() {
    }

    /** Pairs a ticket printer with the phone and returns it; nothing is connected yet. */
    public static BluetoothDevice printer() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Impresora");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** The paired printer's serial-port socket, not connected. */
    public static BluetoothSocket printerSocket() throws IOException {
        return printer().createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** The paired printer's socket, connected, as DeviceList leaves it. */
    public static BluetoothSocket connectedPrinter() throws IOException {
        BluetoothSocket socket = printerSocket();
        socket.connect();
        return socket;
    }

    /** The GPS's last fix. */
    public static void gps(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps a row of the list as the user does. */
    public static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /** First column of the first row, or null (also while another thread has the database closed). */
    public static String value(String sql, String... args) {
        try (Cursor cursor = SQLite.sqlDB.getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads what is printed on the socket while the printing runs: the socket's pipe holds about
     * 1 KB and blocks the printing screen when nobody reads.
     */
    public static final class Ticket extends Thread {
        private final PipedInputStream sink;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private volatile boolean done;

        public Ticket(BluetoothSocket socket) {
            sink = shadowOf(socket).getOutputStreamSink();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (!done) {
                    if (sink.available() > 0) bytes.write(sink.read());
                    else Thread.sleep(2);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Everything printed so far, as the printer reads it (ISO-8859-1). */
        public String text() throws IOException, InterruptedException {
            done = true;
            join();
            while (sink.available() > 0) bytes.write(sink.read());
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
