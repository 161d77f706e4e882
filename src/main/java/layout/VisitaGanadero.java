/*
 * Lists client visits in a ListView through a VisitaAdapter on the ivisita row layout and opens
 * actRegistraVisitaGanadero for the clicked visit. The chosen visit is passed through that
 * activity's static visitaCliente field, set just before startActivity. setData points the
 * existing adapter at a new list instead of building another adapter.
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
import ec.ideas.lacteosapp.activities.actRegistraVisitaGanadero;
import ec.ideas.lacteosapp.models.VisitaCliente;

import java.util.ArrayList;

public class VisitaGanadero extends Fragment {

    View v;
    /**
     * Starts empty so onCreateView works without newInstance; the adapter holds this same list.
     */
    private ArrayList<VisitaCliente> Items = new ArrayList<>();
    VisitaAdapter itemAdapter;
    VisitaCliente Item=null;
    /**
     * Null until onCreateView has run.
     */
    public VisitaAdapter getAdapter(){ return  itemAdapter; }

    public VisitaGanadero() {
        // Required empty public constructor
    }
    /**
     * Items is kept on the instance, not in the arguments Bundle, so a recreated fragment starts
     * with an empty list.
     */
    public static VisitaGanadero newInstance(ArrayList<VisitaCliente> Items) {
        VisitaGanadero fragment = new VisitaGanadero();
        fragment.Items=Items;
        return fragment;
    }
    /**
     * Needs itemAdapter, so it must run after onCreateView; it swaps the list without calling
     * notifyDataSetChanged, and the next search starts from the new list.
     */
    public void setData(ArrayList<VisitaCliente> Items){
        try {
            if(Items==null)
                Items= new ArrayList<>();

            this.Items=Items;
            // getCount and getView read data, so rows come from the new list from here on.
            itemAdapter.data=Items;
            // Cleared so the next filter copies the new list as its base; otherwise a search would
            // still run over the old entries.
            itemAdapter.mOriginalValues=null;
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ganaderos, container, false);
        ListView lvTareas=(ListView)v.findViewById(R.id.lvTareas);
        itemAdapter = new VisitaAdapter(v.getContext(),R.layout.ivisita,Items);

        lvTareas.setAdapter(itemAdapter);
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                VisitaAdapter item=(VisitaAdapter) parent.getAdapter();
                // getItem returns null for an out-of-range position, which falls through to the
                // toast.
                Item=item.getItem(position);
                if(Item!=null){
                    actRegistraVisitaGanadero.visitaCliente=Item;
                    Intent i = new Intent(getActivity().getBaseContext(), actRegistraVisitaGanadero.class);
                    startActivity(i);
                }
                else
                    Toast.makeText(getActivity().getBaseContext(),"No" ,Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

}
