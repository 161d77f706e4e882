/*
 * Fragment that lists the detail lines of a Comprobante in a ListView, each row drawn by
 * ItemsComprobanteAdapter with the iproducto layout. onCreateView builds the first adapter over
 * the list given to newInstance. setData later builds a new adapter over a replacement list and
 * puts it on the same ListView. Tapping a row stores that line in Item.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.models.Tarea;

import java.util.ArrayList;

public class ItemsComprobante extends Fragment {

    /**
     * The adapter is given this same list, so lines its remove button takes out also leave this
     * field, until a filter gives the adapter a list of its own.
     */
    private ArrayList<Comprobante.DetalleComprobante> Items = new ArrayList<>();
    View v;
    Comprobante.DetalleComprobante Item = null;
    ItemsComprobanteAdapter itemAdapter;

    public ItemsComprobante() {
        // Required empty public constructor
    }


    public ItemsComprobanteAdapter getAdapter() {
        return itemAdapter;
    }

    /**
     * Items is held in a field, not in the arguments Bundle, so a fragment the system recreates
     * starts with an empty list.
     */
    public static ItemsComprobante newInstance(ArrayList<Comprobante.DetalleComprobante> Items) {
        ItemsComprobante fragment = new ItemsComprobante();
        Bundle args = new Bundle();
        fragment.Items = Items;
        return fragment;
    }
    /**
     * Must run after onCreateView because it reads the view's context; a null list becomes empty,
     * and the new adapter is set on the ListView.
     */
    public void setData(ArrayList<Comprobante.DetalleComprobante> Items) {
        try{
            if ( Items == null)
                Items =  new ArrayList<Comprobante.DetalleComprobante>();
            this.Items = Items;
            itemAdapter = new ItemsComprobanteAdapter(v.getContext(), R.layout.iproducto, Items);
            ((ListView) v.findViewById(R.id.lvTareas)).setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tarea, container, false);
        ListView lvTareas = (ListView) v.findViewById(R.id.lvTareas);

        // Items is still the empty default when no list was passed, so the ListView then starts
        // with no rows.
        itemAdapter = new ItemsComprobanteAdapter(v.getContext(), R.layout.iproducto, Items);
        lvTareas.setAdapter(itemAdapter);
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemsComprobanteAdapter nProducto = (ItemsComprobanteAdapter) parent.getAdapter();
                // Item keeps the last line chosen; if the adapter returns null for the position, a
                // short "No" toast is shown instead.
                if (nProducto != null) {
                    Item = nProducto.getItem(position);
                }
                if (Item == null)
                    Toast.makeText(getActivity().getApplicationContext(), "No", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

}
