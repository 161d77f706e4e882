/*
 * Lists Comprobante records in lvlHistorial through a HistorialVentasAdapter. On a tap it stores
 * the record in the adapter's cliente field and opens mClientes. Built on the platform
 * android.app.Fragment rather than the androidx one.
 */
package layout;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.mClientes;
import ec.ideas.lacteosapp.models.Comprobante;

import java.util.ArrayList;

public class HistorialVentas extends Fragment {
    /**
     * Null unless newInstance supplied a list; setData replaces a null with an empty list.
     */
    private ArrayList<Comprobante> Items;

    View v;

    HistorialVentasAdapter itemAdapter;

    Comprobante Item = null;

    public HistorialVentas() {

    }

    public HistorialVentasAdapter getAdapter() {
        return itemAdapter;
    }

    public static HistorialVentas newInstance(ArrayList<Comprobante> Items) {
        HistorialVentas fragment = new HistorialVentas();
        Bundle args = new Bundle();
        fragment.Items = Items;
        return fragment;
    }

    public void setData(ArrayList<Comprobante> Items) {
        try {
            if (Items == null) {
                Items = new ArrayList<>();
            }
            this.Items = Items;
            // Swaps the adapter's list without notifying the view. Before onCreateView itemAdapter
            // is null, and the resulting exception is only printed.
            this.itemAdapter.data = this.Items;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_historial, container, false);

        ListView lvlHistorial = v.findViewById(R.id.lvlHistorial);
        // Uses the iruta row layout.
        itemAdapter = new HistorialVentasAdapter(v.getContext(), R.layout.iruta, this.Items);
        lvlHistorial.setAdapter(itemAdapter);


        lvlHistorial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HistorialVentasAdapter nHistorial = (HistorialVentasAdapter) parent.getAdapter();
                if (nHistorial != null) {
                    // Item is a field, so if the adapter is null it keeps the previous tap's
                    // record.
                    Item = nHistorial.getItem(position);
                }

                if (Item != null) {
                    // The record goes into the adapter's cliente field, not into a static of
                    // mClientes, before mClientes starts.
                    nHistorial.cliente = Item;
                    Intent i = new Intent(getActivity().getBaseContext(), mClientes.class);
                    startActivity(i);
                }
                else{
                    Toast.makeText(getActivity().getBaseContext(),"No",Toast.LENGTH_SHORT).show();
                }

            }
        });
        return v;
    }


}
