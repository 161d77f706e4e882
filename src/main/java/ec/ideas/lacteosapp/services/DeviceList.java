/*
 * Lists the Bluetooth devices paired with this phone so that the user picks the ticket printer.
 * A tap opens an RFCOMM socket to the device on the serial port profile and keeps it in the
 * static socket, sets RESULT_OK and closes; the calling screen then copies getSocket() into
 * Printer.btsocket in its onActivityResult. When the connection fails the list stays open for
 * another choice.
 */
package ec.ideas.lacteosapp.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.utils.Utilidades;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class DeviceList extends AppCompatActivity {

    /**
     * Serial port profile, the service that Bluetooth ticket printers offer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The last connected printer socket; it outlives this screen.
     */
    private static BluetoothSocket socket;

    /**
     * Paired devices, in the order of the list rows.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public static BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Seleccione la impresora");

        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            Toast.makeText(this, "El equipo no dispone de Bluetooth.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        if (devices.isEmpty())
            Toast.makeText(this, "No existen dispositivos vinculados. Vincule la impresora desde la configuración de Bluetooth.", Toast.LENGTH_LONG).show();

        ListView lstDevices = (ListView) findViewById(R.id.lstDevices);
        lstDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                conectar(devices.get(position));
            }
        });
    }

    private void conectar(BluetoothDevice device) {
        BluetoothSocket nuevo = null;
        try {
            nuevo = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // An earlier printer connection is let go before the new one opens.
            if (socket != null && socket != nuevo)
                socket.close();
            socket = null;
            nuevo.connect();
            socket = nuevo;
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (nuevo != null)
                    nuevo.close();
            } catch (IOException ignored) {
            }
            Toast.makeText(this, "No se pudo conectar con " + device.getName() + ". Verifique que la impresora esté encendida.", Toast.LENGTH_LONG).show();
        }
    }
}
