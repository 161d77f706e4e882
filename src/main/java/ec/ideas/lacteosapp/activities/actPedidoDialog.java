/*
 * Shows one stored order in a dialog-style screen that stays open when touched outside. onCreate
 * reads the order id and authorization from the Intent extras and loads the order through
 * Usuario.getPedido. It then fills the header fields, a coloured sync state and a text block with
 * one line per product. Any exception during loading is shown as a long toast and the screen stays
 * open.
 */
package ec.ideas.lacteosapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.utils.Utils;

public class actPedidoDialog extends AppCompatActivity {

    private TextView txtCliente, txtTotal, txtFecha, txtInfoDetalle, txtObservacion, txtEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_pedido_dialog);
        setFinishOnTouchOutside(false);

        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtFecha = (TextView) findViewById(R.id.txtFecha);
        txtInfoDetalle = (TextView) findViewById(R.id.txtInfoDetalle);
        txtObservacion = (TextView) findViewById(R.id.txtObservacion);
        txtEstado = (TextView) findViewById(R.id.txtEstado);

        try{
            if(getIntent().getExtras() != null){
                int id = getIntent().getExtras().getInt("idTarea", 0);
                int autorizacion = getIntent().getExtras().getInt("idAutorizacion", 0);
                // An id of 0 leaves every field empty, and a missing extra defaults to 0.
                if(id > 0){
                    Tarea tarea = Usuario.getPedido(id, autorizacion);
                    if(tarea != null && tarea.cliente != null){
                        txtCliente.setText( tarea.cliente.Nip + " - " + tarea.cliente.RazonSocial);
                        txtTotal.setText("Total: " + Utils.RoundDecimal(tarea.Total, 2));
                        txtFecha.setText(tarea.Fecha);
                        txtObservacion.setText("Obs:" + tarea.Observacion);
                        // Estado 0 means the order has not been sent and is shown in red; any
                        // other value is shown as synced in green.
                        txtEstado.setText(tarea.Estado == 0 ? "NO SINCRONIZADO" : "SINCRONIZADO");
                        txtEstado.setTextColor(tarea.Estado == 0 ? Color.RED : Color.GREEN);
                        // Productos is read only after this call, and it is still checked for null
                        // or empty before use.
                        tarea.getProductos();
                        if(tarea.Productos != null && tarea.Productos.size() > 0){
                            String detalle = "";
                            for(Tarea.DetalleTarea miDetalle : tarea.Productos){
                                String relleno = "";
                                // The loop runs from the length up to 35 inclusive, so names
                                // shorter than 35 characters get (36 − length) spaces: a
                                // 10-character name gets 26 spaces and becomes 36 long. Names of
                                // 35 or more characters are cut to their first 30. The padded or
                                // cut name is written back onto the product object itself.
                                if(miDetalle.Producto.NombreProducto.length() < 35){
                                    for (int i = miDetalle.Producto.NombreProducto.length(); i <= 35;i++){
                                        relleno += " ";
                                    }
                                    miDetalle.Producto.NombreProducto += relleno;
                                }else{
                                    miDetalle.Producto.NombreProducto = miDetalle.Producto.NombreProducto.substring(0,30);
                                }
                                // Each line holds the name, quantity and unit price, then the
                                // subtotal rounded to two decimals, and ends in a newline.
                                detalle += miDetalle.Producto.NombreProducto + ": "
                                        + miDetalle.Cantidad + "   *    $" + miDetalle.PrecioUnitario + " =  $" + Utils.RoundDecimal(miDetalle.getSubTotal(), 2) + "\n";
                            }
                            txtInfoDetalle.setText(detalle);
                        }
                    }
                }
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
