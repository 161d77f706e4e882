/*
 * Lists Ganadero records in lvTareas through a GanaderoAdapter, which setData rebuilds whole.
 * Tapping a row publishes the record in the static Captacion.ganadero. If Printer.btsocket is
 * null, the host activity is sent to DeviceList for a result; otherwise Captacion opens with
 * extras that choose the milk or cheese capture view. onCreateView must run before setData, since
 * both use the inflated view v.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.Captacion;
import ec.ideas.lacteosapp.models.Ganadero;
import ec.ideas.lacteosapp.services.DeviceList;
import ec.ideas.lacteosapp.services.Printer;

import java.util.ArrayList;

public class Ganaderos extends Fragment {
    /**
     * Shared by reference with the adapter. Filtering replaces the adapter's own data field, not
     * this one.
     */
    private ArrayList<Ganadero> Ganaderos = new ArrayList<>();
    View v;

    GanaderoAdapter ganaderoAdapter;

    /**
     * Holds the last tapped record, and keeps its old value when the list's adapter is null.
     */
    Ganadero Item = null;

    public Ganaderos()   {

    }

    /**
     * Null until onCreateView runs; after setData it returns a different adapter than before.
     */
    public GanaderoAdapter getGanaderoAdapter() {
        return ganaderoAdapter;
    }

    public static Ganaderos newInstance(ArrayList<Ganadero> Items) {
        Ganaderos fragment = new Ganaderos();
        // The list is kept in a field, not in arguments, so a recreated fragment starts with an
        // empty list.
        fragment.Ganaderos = Items;
        return fragment;
    }

    /**
     * v must already be inflated, or v.getContext throws and the exception is only printed. The
     * new adapter built here is set on lvTareas.
     */
    public void setData(ArrayList<Ganadero> Items) {
        try {
            if (Items == null) {

                Items = new ArrayList<>();
            }
            this.Ganaderos = Items;

            ganaderoAdapter = new GanaderoAdapter(v.getContext(), R.layout.iruta, this.Ganaderos);
            ((ListView) v.findViewById(R.id.lvTareas)).setAdapter(ganaderoAdapter);
            ganaderoAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_ganaderos, container, false);

        ListView lvTareas = v.findViewById(R.id.lvTareas);
        // GanaderoAdapter keeps this list in its data field and reads counts and rows from it.
        ganaderoAdapter = new GanaderoAdapter(v.getContext(), R.layout.iruta, this.Ganaderos);
        lvTareas.setAdapter(ganaderoAdapter);

        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // The adapter is always one set here or in setData, so the cast holds.
                GanaderoAdapter nGanadero = (GanaderoAdapter) parent.getAdapter();

                if (nGanadero != null) {
                    Item = nGanadero.getItem(index);
                }


                if (Item != null) {
                    Captacion.ganadero = Item;
                    // With no socket, the host activity launches DeviceList with request code 0,
                    // so the result goes to the activity, not this fragment. Captacion is not
                    // opened on that tap.
                    if (Printer.btsocket == null) {
                        Intent BTIntent = new Intent(getActivity().getApplicationContext(), DeviceList.class);
                        getActivity().startActivityForResult(BTIntent, 0);
                    }
                    else{

                        Intent i = new Intent(getActivity().getApplicationContext(), Captacion.class);
                        // Both flags are sent as the strings "true" or "false", not as booleans.
                        i.putExtra("VISTALECHE", Item.Estadoproduceleche == 1 ? "true":"false");
                        i.putExtra("VISTAQUESO", Item.Estadoproducequeso == 1 ? "true":"false");

                        // Milk wins when a producer has both flags. If neither flag is 1, no
                        // SUBTITLE or TEXTVIEW extras are added.
                        if (Item.Estadoproduceleche == 1){
                            i.putExtra("SUBTITLE","Captación - Litros Recibidos");
                            i.putExtra("TEXTVIEW_TEXT", "Litros Recibidos:");
                            i.putExtra("TEXTVIEW_PROD", "LECHE LITRO");

                        }
                        else if (Item.Estadoproducequeso == 1){
                            i.putExtra("SUBTITLE","Captación - Queso Duro");
                            i.putExtra("TEXTVIEW_TEXT", "Libras Recibidas:");
                            i.putExtra("TEXTVIEW_PROD", "QUESO DURO");
                        }




                        startActivity(i);
                    }

                } else {
                    // Reached when getItem returns null, for example on an out-of-range index that
                    // GanaderoAdapter catches.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.lblNo, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return v;
    }
}
