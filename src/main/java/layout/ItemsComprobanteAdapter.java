/*
 * Draws each DetalleComprobante of an invoice as a row with product name, unit and price,
 * quantity, and a line total that includes the product's IVA percentage. Each row has a remove
 * button that deletes its line from data, redraws the list and writes a new total into
 * FacturaCliente.lblTotal. As in the other adapters, getCount, getView and getItem read data, and
 * the Filter swaps that field. The first filtering copies data into mOriginalValues, and each
 * later one works from that copy, matching product names case-insensitively.
 */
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
import ec.ideas.lacteosapp.activities.FacturaCliente;
import ec.ideas.lacteosapp.models.Comprobante;
import ec.ideas.lacteosapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemsComprobanteAdapter extends ArrayAdapter<Comprobante.DetalleComprobante> {
    /**
     * Reference to this adapter, kept for the remove listener, which calls notifyDataSetChanged
     * through it.
     */
    ItemsComprobanteAdapter those;
    ArrayList<Comprobante.DetalleComprobante> mOriginalValues;
    ArrayList<Comprobante.DetalleComprobante> data;
    int pos=0;
    DecimalFormat formatter = new DecimalFormat("#0.00");
    Context context;
    int layoutres;

    /**
     * The list passed in is assigned to data as is, so the caller's list loses the lines the
     * remove button takes out.
     */
    public ItemsComprobanteAdapter(Context context, int resource, ArrayList<Comprobante.DetalleComprobante> data) {
        super(context, resource, data);
        this.context = context;
        this.layoutres = resource;
        those = this;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        pos = position;
        // context must be an Activity for the cast below. The holder and its remove listener are
        // made once per inflated row and stay with the row as it is recycled.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();


            holder.txtProducto = (TextView) row.findViewById(R.id.txtProducto);
            holder.txtUnidad = (TextView) row.findViewById(R.id.txtUnidad);
            holder.txtCantidad = (TextView) row.findViewById(R.id.txtCantidad);
            holder.txtST = (TextView) row.findViewById(R.id.txtST);


            holder.cmdRemove = (ImageButton) row.findViewById(R.id.cmdRemove);
            // The listener reads the holder's Position when clicked, not the position at
            // inflation. getView rewrites Position on every bind, so a recycled row removes the
            // line it shows now.
            final RecordHolder holderCopy  = holder;
            holder.cmdRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.remove(holderCopy.getPosition());
                    those.notifyDataSetChanged();
                    // After the removal, the total is summed again from every remaining line's
                    // getSubTotal, so it covers only what is left. Lines with subtotals 5 and 7.5
                    // give "Total: " followed by 12.5 as formatted by Utils.FormatoMoneda.
                    double total = 0;
                    for (Comprobante.DetalleComprobante item : data) {
                        total += item.getSubTotal();
                    }
                    FacturaCliente.lblTotal.setText("Total: " + Utils.FormatoMoneda(total, 2));
                }
            });
            

            holder.Position = position;
            row.setTag(holder);

        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }
        Comprobante.DetalleComprobante item = data.get(position);
        // A "** " prefix marks products whose PorcentajeIva is above zero.
        holder.txtProducto.setText((item.Producto.PorcentajeIva > 0 ? "** " : "")+ item.Producto.NombreProducto );
        holder.txtUnidad.setText(item.Catalogo.Nombre + " X " + Utils.FormatoMoneda(item.PrecioUnitario, 2));
        holder.txtCantidad.setText(Utils.RoundDecimal(item.Cantidad, 2).toString());

        // IVA is added to the price. A PrecioUnitario of 10 with PorcentajeIva 12 becomes 10 + 12
        // * 10 / 100 = 11.2, and a Cantidad of 3 then shows 33.6 after rounding to two places.
        // Products with no IVA keep the bare unit price.
        double precio = item.PrecioUnitario;
        if (item.Producto.PorcentajeIva > 0)
            precio = precio + (item.Producto.PorcentajeIva * precio / 100);

        holder.txtST.setText(Utils.RoundDecimal(item.Cantidad * precio, 2).toString());
            
        holder.Position = position;
        return row;
    }

    public static class RecordHolder {
        TextView txtProducto;
        TextView txtUnidad;
        TextView txtCantidad;
        TextView txtST;
        ImageButton cmdRemove;
        int Position;

        @Override
        public String toString() {
            return String.valueOf(Position);
        }
        public int getPosition() {
            return  Position;
        }
    }

    /**
     * An out-of-range index is caught, printed and answered with null.
     */
    @Override
    public Comprobante.DetalleComprobante getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                data = (ArrayList<Comprobante.DetalleComprobante>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Comprobante.DetalleComprobante> FilteredArrList = new ArrayList<Comprobante.DetalleComprobante>();

                if (mOriginalValues == null) {
                    // The copy is taken once. Afterwards data is either a filtered list or, after
                    // an empty constraint, this snapshot itself; only in that second case does the
                    // remove button also take lines out of the snapshot.
                    mOriginalValues = new ArrayList<Comprobante.DetalleComprobante>(data); // saves the original data in mOriginalValues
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
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Comprobante.DetalleComprobante dato = mOriginalValues.get(i);
                        // NombreProducto and the constraint are both lowercased, so "LECHE" keeps
                        // a line named "Leche entera".
                        if (dato.Producto.NombreProducto.toLowerCase().contains(constraint.toString())) {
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
