package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.activities.TareaCliente;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Array adapter for task detail lines; it keeps its own reference to the list, so the filter and
 * the remove button can swap or shrink what is shown.
 */
public class ProductoAdapter extends ArrayAdapter<Tarea.DetalleTarea>{

    Context context;
    int layoutres;
    ArrayList<Tarea.DetalleTarea> data;
    ProductoAdapter those;
    int pos=0;
    DecimalFormat formatter = new DecimalFormat("#0.00");

    /**
     * The count comes from data rather than the base adapter, so after publishResults replaces
     * data the list length follows the filtered list.
     */
    public int getCount(){
        return data.size();
    }
    ProductoAdapter(Context context, int layoutresource, ArrayList<Tarea.DetalleTarea> objects)
    {
        super(context, layoutresource, objects);
        this.context=context;
        this.layoutres=layoutresource;
        // Kept so the anonymous click listener can notify this adapter without qualifying the
        // outer instance.
        those=this;
        data=objects;

    }


    /**
     * Cached child views of one row; Position is rewritten on every bind so a recycled row points
     * at its current item.
     */
    public static class RecordHolder
    {
        TextView txtProducto;
        TextView txtUnidad;
        TextView txtCantidad;
        TextView txtST;
        int Position;
        ImageButton cmdRemove;
        public String toString()
        {
            return String.valueOf(Position);
        }

        public int getPosition()
        {
            return Position;
        }
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row=convertView;
        final RecordHolder holder;
        // Set on every bind, so it holds only the last position drawn, not the row being clicked.
        pos = position;
        if (row==null)
        {
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            //Encuenta el diseño a inflar de acuerdo al parametro Layout Resource ingresado
            row=inflater.inflate(layoutres, parent, false);
            holder=new RecordHolder();

            holder.txtProducto=(TextView)row.findViewById(R.id.txtProducto);
            holder.txtUnidad=(TextView) row.findViewById(R.id.txtUnidad);
            holder.txtCantidad=(TextView)row.findViewById(R.id.txtCantidad);
            holder.txtST=(TextView)row.findViewById(R.id.txtST);
            holder.cmdRemove=(ImageButton) row.findViewById(R.id.cmdRemove);

            // The listener is created once per inflated row and reads the holder at click time, so
            // it removes whatever position the row was last bound to.
            final RecordHolder clickedHolder = holder;
            holder.cmdRemove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removes from data, which after filtering is the filtered list, and from
                    // mOriginalValues, the caller's list.
                    Tarea.DetalleTarea quitado = data.remove(clickedHolder.getPosition());
                    if (mOriginalValues != null)
                        mOriginalValues.remove(quitado);
                    those.notifyDataSetChanged();
                    // The total is rebuilt from scratch over all the remaining items, filtered or
                    // not; an empty list shows a total of zero.
                    Double tot=0.0;
                    for (Tarea.DetalleTarea item: mOriginalValues == null ? data : mOriginalValues) {
                        tot +=item.getSubTotal();
                    }
                    // Writes to a static label on TareaCliente, so that activity must have set it
                    // before a row is removed.
                    TareaCliente.lblTotal.setText("Total: " + Utils.FormatoMoneda(tot,2));
                }
            });
            //Asigna el tag
            holder.Position=position;
            row.setTag(holder);
        }
        else
        {
            holder=(RecordHolder)row.getTag();
        }
        //Obtiene el registro del ArrayList
        Tarea.DetalleTarea item = data.get(position);

        //Asigna los datos del objeto correspondiente a la fila del Adapter
        holder.txtProducto.setText(((item.Producto.PorcentajeIva>0)?"** ":"")+item.Producto.NombreProducto);
        // "**" marks items that carry IVA; the unit label shows the price before tax.
        holder.txtUnidad.setText(item.Catalogo.Nombre + " X " + Utils.FormatoMoneda(item.PrecioUnitario,2));
        holder.txtCantidad.setText(Utils.RoundDecimal(item.Cantidad,2).toString());
        // Subtotal shown includes IVA: e.g. price 10.00, IVA 12, quantity 3 gives 11.20 per unit
        // and 33.60.
        double precio=item.PrecioUnitario;
        if(item.Producto.PorcentajeIva>0)
            precio+= item.Producto.PorcentajeIva * precio / 100.0;
        holder.txtST.setText(Utils.RoundDecimal(item.Cantidad * precio,2).toString());


        holder.Position=position;
        return row;
    }
    /**
     * Returns null instead of throwing when pos is outside data.
     */
    public Tarea.DetalleTarea getItem(int pos)
    {
        try
        {
            return data.get(pos);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The caller's list, kept on the first filter run; later filters always search it.
     */
    ArrayList<Tarea.DetalleTarea > mOriginalValues;

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces data with the filtered list; removals reach the list passed to the
                // constructor through mOriginalValues.
                data = (ArrayList<Tarea.DetalleTarea>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Tarea.DetalleTarea > FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    // Kept by reference, so rows removed while filtered stay out of it.
                    mOriginalValues = data; // saves the original data in mOriginalValues
                }

			/********
			 *
			 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
			 *  else does the Filtering and returns FilteredArrList(Filtered)
			 *
			 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive substring on the product name; a null name
                    // would throw here.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Tarea.DetalleTarea dato = mOriginalValues.get(i);
                        if (dato.Producto.NombreProducto.toLowerCase().contains(constraint.toString()))  {
                            FilteredArrList.add(dato);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
