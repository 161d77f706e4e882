package layout;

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
import androidx.fragment.app.Fragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.mClientes;
import ec.ideas.lacteosapp.models.Cliente;

import java.util.ArrayList;

public class Clientes extends Fragment {
    private ArrayList<Cliente> Items = new ArrayList<>();

    View v;

    ClienteAdapter itemAdapter;

    Cliente Item = null;

    public Clientes() {

    }

    public ClienteAdapter getAdapter() {
        return itemAdapter;
    }

    public static Clientes newInstance(ArrayList<Cliente> Items) {
        Clientes fragment = new Clientes();
        Bundle args = new Bundle();
        // The list is kept in a field, not in arguments, so a fragment recreated by the system
        // starts with an empty list.
        fragment.Items = Items;
        return fragment;
    }

    /**
     * A null list becomes an empty one, and the next search starts from the new list. This must
     * run after onCreateView, because itemAdapter is null before then. The list view is not
     * notified here.
     */
    public void setData(ArrayList<Cliente> Items) {
        try {
            if (Items == null) {
                Items = new ArrayList<>();
            }
            this.Items = Items;
            this.itemAdapter.data = this.Items;
            this.itemAdapter.mOriginalValues = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ganaderos, container, false);

        ListView lvTareas = v.findViewById(R.id.lvTareas);
        itemAdapter = new ClienteAdapter(v.getContext(), R.layout.iclientes, this.Items);
        lvTareas.setAdapter(itemAdapter);


        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ClienteAdapter nCliente = (ClienteAdapter) parent.getAdapter();
                if (nCliente != null) {
                    // Item keeps its previous value when the adapter is null or getItem returns
                    // null for this position.
                    Item = nCliente.getItem(position);
                }

                if (Item != null) {
                    // The selected client is handed to the next screen through a static field, so
                    // it must be set before startActivity.
                    mClientes.cliente = Item;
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
