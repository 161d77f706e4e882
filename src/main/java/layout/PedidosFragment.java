/*
 * Fragment listing Tarea orders in a ListView through PedidoAdapter with the card_pedido layout.
 * onCreateView creates the adapter over Items, and setData later points that adapter's data at a
 * new list. Tapping an order opens actPedidoDialog with the order's IdTarea and Autorizacion as
 * extras.
 */
package layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.actPedidoDialog;
import ec.ideas.lacteosapp.models.Tarea;

import java.util.ArrayList;

public class PedidosFragment extends Fragment {

    private ArrayList<Tarea> Items = new ArrayList<>();
    View v;
    Tarea Item = null;
    PedidoAdapter itemAdapter;

    public PedidosFragment() {
        // Required empty public constructor
    }


    public PedidoAdapter getAdapter() {
        return itemAdapter;
    }

    /**
     * Items is held in a field, not in the arguments Bundle, so a fragment the system recreates
     * starts with an empty list.
     */
    public static PedidosFragment newInstance(ArrayList<Tarea> Items) {
        PedidosFragment fragment = new PedidosFragment();
        Bundle args = new Bundle();
        fragment.Items = Items;
        return fragment;
    }
    /**
     * Works only after onCreateView has made itemAdapter; before that, the Items field still
     * changes, but the null access is caught and printed. The new list is assigned straight to the
     * adapter's data field, which getCount and getView read.
     */
    public void setData(ArrayList<Tarea> Items) {
        try {
            if (Items == null) {
                Items = new ArrayList<Tarea>();
            }
            this.Items = Items;
            itemAdapter.data = Items;

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tarea, container, false);
        ListView lvTareas = (ListView) v.findViewById(R.id.lvTareas);

        // Adapter and fragment start out sharing one Items list, so orders the adapter removes on
        // cancellation leave it too.
        itemAdapter = new PedidoAdapter(v.getContext(), R.layout.card_pedido, Items);
        lvTareas.setAdapter(itemAdapter);
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PedidoAdapter miPedido  = (PedidoAdapter) parent.getAdapter();
                // Item keeps the last order chosen; when the adapter yields null for the position,
                // a short "No" toast is shown and nothing opens.
                if (miPedido != null) {
                        Item = miPedido.getItem(position);
                    }
                if ( Item != null) {
                    Intent i = new Intent(getActivity().getBaseContext(), actPedidoDialog.class);
                    i.putExtra("idTarea",Item.IdTarea);
                    i.putExtra("idAutorizacion",Item.Autorizacion);
                    startActivity(i);
                }
                else {
                    Toast.makeText(getActivity().getBaseContext(), "No", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }

}
