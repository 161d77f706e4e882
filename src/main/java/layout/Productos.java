/*
 * Shows a task's detail lines in a ListView through a ProductoAdapter built on the iproducto row
 * layout. The list given to newInstance becomes Items, which onCreateView hands to the adapter by
 * reference; setData later swaps in a new list and a new adapter, and getAdapter lets the host
 * reach the adapter, for example to filter it. A row click stores the clicked line in Item, and a
 * null item shows a short toast.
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
import ec.ideas.lacteosapp.models.Tarea;

import java.util.ArrayList;

public class Productos extends Fragment {
    View v;
    /**
     * Starts empty so onCreateView works without newInstance; rows removed through the adapter's
     * remove button are removed from this same list.
     */
    private ArrayList<Tarea.DetalleTarea> Items = new ArrayList<>();
    ProductoAdapter itemAdapter;
    Tarea.DetalleTarea Item=null;
    /**
     * Returns null until onCreateView or setData has built an adapter.
     */
    public ProductoAdapter getAdapter(){
        return  itemAdapter;
    }
    public Productos() {
        // Required empty public constructor
    }

    /**
     * The list is stored on the fragment instance instead of in the arguments Bundle, so a
     * fragment the system recreates starts with an empty list.
     */
    public static Productos newInstance(ArrayList<Tarea.DetalleTarea> Items) {
        Productos fragment = new Productos();
        Bundle args = new Bundle();

        fragment.Items=Items;

        return fragment;
    }

    /**
     * Builds a new adapter and sets it on the ListView; it needs v, so it only works after
     * onCreateView.
     */
    public void setData(ArrayList<Tarea.DetalleTarea> Items){
        try {
            if(Items==null)
                Items= new ArrayList<>();
            this.Items=Items;
            // A new adapter starts with no saved filter list, so an earlier search is dropped.
            itemAdapter = new ProductoAdapter(v.getContext(),R.layout.iproducto,this.Items);
            ((ListView) v.findViewById(R.id.lvTareas)).setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tarea, container, false);
        ListView lvTareas=(ListView)v.findViewById(R.id.lvTareas);
        itemAdapter = new ProductoAdapter(v.getContext(),R.layout.iproducto,Items);

        lvTareas.setAdapter(itemAdapter);
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // getItem catches an out-of-range index and returns null, which leads to the toast
                // below.
                ProductoAdapter nProducto=(ProductoAdapter)parent.getAdapter();
                if(nProducto!=null)
                    Item=nProducto.getItem(position);
                if(Item==null)
                    Toast.makeText(getActivity().getApplicationContext(),"No" ,Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

}
