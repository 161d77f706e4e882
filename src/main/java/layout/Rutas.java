/*
 * Lists routes in a ListView through a RutaAdapter on the iruta row layout and, on a click, opens
 * actFrecuencia for the chosen route. The route list is shared by reference with the adapter;
 * AddSolicitud and AddSolicitudes append to it, and setData replaces it along with the adapter.
 * The frequency to work on is handed to actFrecuencia through its static frecuencia field, which
 * is set before each startActivity. A route without a frequency first gets a confirmation dialog
 * that creates one.
 */
package layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import ec.ideas.lacteosapp.activities.actFrecuencia;
import ec.ideas.lacteosapp.models.Frecuencia;
import ec.ideas.lacteosapp.models.Ruta;

import java.util.ArrayList;

public class Rutas extends Fragment {
    View v;
    /**
     * Starts empty so onCreateView works without newInstance; replaced by the list given to
     * newInstance or setData.
     */
    private ArrayList<Ruta> Rutas = new ArrayList<>();
    RutaAdapter rutaAdapter;
    Ruta Item=null;
    public Rutas() {
        // Required empty public constructor
    }
    /**
     * Null until onCreateView or setData has run.
     */
    public RutaAdapter getRutaAdapter(){return  rutaAdapter;}
    /**
     * The list is stored on the instance instead of in the arguments Bundle, so a recreated
     * fragment starts with an empty list.
     */
    public static Rutas newInstance(ArrayList<Ruta> Items) {
        Rutas fragment = new Rutas();
        Bundle args = new Bundle();
        fragment.Rutas=Items;

        return fragment;
    }


    /**
     * Appends to the list the adapter reads but does not notify it; call notifyDataSetChanged on
     * getRutaAdapter() for the new row to show.
     */
    public void AddSolicitud(Ruta Item){
        Rutas.add(Item);
    }
    public void AddSolicitudes(ArrayList<Ruta> Items){
        // A null list here throws a NullPointerException, unlike setData, which turns null into an
        // empty list.
        Rutas.addAll(Items);
    }


    /**
     * Creates a new adapter and sets it on the ListView; v must already exist, otherwise the
     * exception is caught and printed.
     */
    public void setData(ArrayList<Ruta> Items){
        try {
            if(Items==null)
                Items= new ArrayList<>();
            this.Rutas=Items;
            rutaAdapter = new RutaAdapter(v.getContext(), R.layout.iruta,this.Rutas);
            ((ListView) v.findViewById(R.id.lvTareas)).setAdapter(rutaAdapter);
            rutaAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_rutas, container, false);
        ListView lvTareas=(ListView)v.findViewById(R.id.lvTareas);
        // Built on the current Rutas list, so routes added before the view exists are shown.
        rutaAdapter = new RutaAdapter(v.getContext(), R.layout.iruta,Rutas);

        lvTareas.setAdapter(rutaAdapter);
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
               RutaAdapter nRuta=(RutaAdapter)parent.getAdapter();
                if(nRuta!=null)
                    Item=nRuta.getItem(position);
                Item.getPersonas();
                if(Item!=null){
                    if (!Item.hasFrecuencia()){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setCancelable(true);
                        dialog.setTitle("Sin frecuencia o recorrido disponible");
                        dialog.setMessage("¿Desea crear una nueva frecuencia o recorrido para continuar?");

                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                // Runs only when OK is pressed; the new frequency is stored in
                                // actFrecuencia's static field before startActivity, so the field
                                // holds it when the activity opens.
                                Frecuencia nFrecuencia=Item.createFrecuencia();
                                nFrecuencia.getGanaderos();
                                actFrecuencia.frecuencia=nFrecuencia;
                                Intent i = new Intent(getActivity().getApplicationContext(), actFrecuencia.class);
                                startActivity(i);
                            }
                        });
                        dialog.setNegativeButton("Cancelar",  new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialogo1, int id) {

                            }
                        });
                        dialog.create().show();

                    }
                    else{
                        // A route that already has a frequency skips the dialog and opens it
                        // directly.
                        actFrecuencia.frecuencia=Item.getFrecuencia();
                        actFrecuencia.frecuencia.checkGanaderos();
                        Intent i = new Intent(getActivity().getApplicationContext(), actFrecuencia.class);
                        startActivity(i);
                    }


                }
                else
                    Toast.makeText(getActivity().getApplicationContext(),"No" ,Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

}
