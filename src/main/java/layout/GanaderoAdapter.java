package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Ganadero;

import java.util.ArrayList;

public class GanaderoAdapter extends ArrayAdapter<Ganadero> {

    int layoutres;
    ArrayList<Ganadero> data;
    Context context;
    ArrayList<Ganadero> mOriginalValues;



    /**
     * The adapter keeps its own reference to data. getCount and getView read this field, so
     * replacing it changes what the list shows.
     */
    public GanaderoAdapter(Context context, int resource, ArrayList<Ganadero> data) {
        super(context, resource,data);
        this.context = context;
        this.layoutres=resource;
        this.data=data;


    }

    public int getCount() {
        return this.data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row=convertView;
        RecordHolder holder=null;

        /*LayoutInflater se encarga de trabajar con View donde se guardara las memorias*/
        if(row == null)
        {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater= ((Activity)this.context).getLayoutInflater();/*Obtenemos quien llama el layout de quien llama este adaptador*/
            row= inflater.inflate(layoutres, parent, false);

            holder = new RecordHolder();
            holder.imgFoto = row.findViewById(R.id.imgIcono);
            holder.txtRuta = row.findViewById(R.id.txtRuta);
            holder.txtUbicacion = row.findViewById(R.id.txtUbicacion);
            holder.txtInfo = row.findViewById(R.id.txtInfo);

            holder.Position = position;

            row.setTag(holder);

        }
        else
        {
            holder = (RecordHolder) row.getTag();
        }

        final Ganadero item = this.data.get(position);

        holder.txtRuta.setText(item.RazonSocial);

        // Constatacion 0 shows the user icon and the address. Any other value shows the truck icon
        // and NombreConstatacion.
        if (item.Constatacion == 0) {
            holder.imgFoto.setImageResource(R.mipmap.ic_user);
            holder.txtUbicacion.setText(item.Direccion);
        } else {
            holder.imgFoto.setImageResource(R.mipmap.ic_camion);
            holder.txtUbicacion.setText(item.NombreConstatacion);
        }
        String produceQueso = "NO";
        // Only the value 1 counts as producing cheese, and every other value shows NO.
        if (item.Estadoproducequeso == 1)
            produceQueso = "SI";
        holder.txtInfo.setText(item.Fono + "\nProduce queso: " + produceQueso);
        holder.Position = position;
        return row;
    }

    @Override
    public Ganadero getItem(int position) {
        Ganadero ret=null;
        try {

            ret= this.data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    static public class RecordHolder {
        ImageView imgFoto;
        TextView txtRuta;
        TextView txtUbicacion;
        TextView txtInfo;
        int Position;

        public String toString(){
            return String.valueOf(this.Position);
        }
        public int getPosition() {
            return Position;
        }

    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Si necesitas modificar valores directamente en el ViewHolder se puede coger el campo values del FilterResults
                data = (ArrayList) results.values;

                notifyDataSetChanged(); // Si se necesita notificar que los valores del adaptador se han modificado
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Se crea el objeto FilterResults, el cual sera usado para almacenar los elementos del adapter, para poder recuperar el result en el metodo publishResults al realizar el filtro
                FilterResults results = new FilterResults();
                ArrayList<Ganadero> FilteredArrList = new ArrayList<Ganadero>();

                // Controla si ha realizado el filtro vacio
                if (mOriginalValues == null) {
                    // En caso por primera vez, se la creado el filter con todos los contenidos originales de la lista
                    mOriginalValues = data;
                }

                // En cada filtrado se comprueba que el valor introducido no sea nulo o vacio
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    charSequence = charSequence.toString().toLowerCase();

                    // Si hay contenido se recorre todos los elementos del control para ver si coincide con el valor buscado
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Se recoge el elemento de la lista original
                        Ganadero dato = mOriginalValues.get(i);

                        // SI se quiere que concuerde desde el inicio se usa el StartsWith
                        if (dato.RazonSocial.toLowerCase().contains(charSequence.toString())) {
                            // En caso que coincida se guarda en el arraylist de FilteredArrList
                            FilteredArrList.add(dato);
                        }
                    }

                    // Se guarda los datos del arraylist al FilterResults
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

}
