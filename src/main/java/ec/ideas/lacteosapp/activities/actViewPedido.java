/*
 * Shows the current user's locally stored orders: onCreate reads them for SQLite.usuario.IdUsuario
 * and hands the list to a PedidosFragment placed in the lPanel container. A second path,
 * viewPedidos, reads the same list on a worker thread and renders each order as indexed JSON text
 * into the json field. It then posts that text and a status toast back to the UI thread.
 */
package ec.ideas.lacteosapp.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.utils.Utilidades;

import java.util.ArrayList;

import layout.PedidosFragment;

public class actViewPedido extends AppCompatActivity {

    /**
     * Accumulates the rendered order text on the worker thread; it is read on the UI thread only
     * after the loop finishes, through runOnUiThread.
     */
    private String json = "";
    private TextView lblInfo;
    private PedidosFragment pedidoFragment;
    private Usuario us=null;
    private boolean hasError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_view_pedido);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Lista de pedidos locales");

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // The query runs on the main thread before the fragment exists, so the fragment is created
        // with its full list; SQLite.usuario must already be set or this line throws.
        ArrayList<Tarea> items = Usuario.getPedidos(SQLite.usuario.IdUsuario);
        // The new fragment is also kept in pedidoFragment, so later code reaches the same instance
        // that was committed.
        ft.add(R.id.lPanel, pedidoFragment = PedidosFragment.newInstance(items));
        ft.commit();
    }

    private void viewPedidos() {
        try {
            Thread tr = new Thread() {

                @Override
                public void run() {
                    try {
                        // Same lookup as onCreate, but off the main thread, so the UI is not
                        // blocked while the list is read and serialized.
                        ArrayList<Tarea> items = Usuario.getPedidos(SQLite.usuario.IdUsuario);
                        for (Tarea item : items) {

                            item.getProductos();

                            // Each entry is prefixed with its position, e.g. the second order
                            // becomes "1: {...}" followed by a blank line; indexOf returns the
                            // first equal element, so equal orders would share a number.
                            json = json + ((items.indexOf(item) + ": " + item.ToJSonView() + "\n\n"));
                        }

                        // TextView and Toast must be touched on the UI thread, so the finished
                        // text is handed over here rather than set inside the loop.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                lblInfo.setText(json);

                                if (hasError)
                                    Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception ec) {
                        try {
                            lblInfo.setText("1: " + ec.getMessage());
                            Toast.makeText(getApplicationContext(), ec.getMessage(), Toast.LENGTH_LONG).show();

                        } catch (Exception ex) {
                            lblInfo.setText("2: " + ec.getMessage());
                            ex.printStackTrace();

                        }
                        ec.printStackTrace();
                        lblInfo.setText("3: " + ec.getMessage());
                    }
                }
            };
            tr.start();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            lblInfo.setText("4: " + ex.getMessage());
        }
    }

}
