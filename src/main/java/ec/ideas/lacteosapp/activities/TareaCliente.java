/*
 * Runs a customer visit for the client held in the static cliente field, building a Tarea for that
 * client and collecting order lines, a delivery date and an observation. Lines are entered in a
 * dialog. Choosing a product there sets the tax checkbox and the quantity, and each quantity
 * change recomputes the unit price and the line total. An added line is filled into the Tarea, the
 * Productos fragment built from its product list is redrawn, and the total label is rewritten. The
 * menu confirmation checks the date and observation, then calls tarea.Save() and closes the screen
 * on success.
 */
package ec.ideas.lacteosapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.Producto;
import ec.ideas.lacteosapp.models.Tarea;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;

import java.text.DecimalFormat;

import layout.Productos;

public class TareaCliente extends AppCompatActivity {
	/**
	 * The caller must set this before the activity starts, because onCreate reads its Nip and
	 * RazonSocial at once and builds the Tarea from it.
	 */
	public static Cliente cliente;
	
	EditText txtCantidad, txtPrecio, txtTotal;
	Spinner			spProducto;
	CheckBox 		ckIVA;

	ListView lstOpciones 			= null;
	Tarea tarea						= null;
	Button btnAgregar				= null;
	Button Fecha					= null;
	ImageButton btnAdd,btnCerrar	= null;

	AlertDialog.Builder builder;

	/**
	 * Quantity last parsed by CalculaPrecio. The text watcher multiplies by it right after calling
	 * CalculaPrecio, so the two must run in that order.
	 */
	double q;
	private Context context;
	/**
	 * Product chosen in the dialog spinner, read by CalculaPrecio. It is null until a selection
	 * happens.
	 */
	Producto item;
	public static TextView lblTotal;
	DecimalFormat formatter = new DecimalFormat("#0.00");
	Productos productos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarea_cliente);
		builder = new AlertDialog.Builder(this);
		context = this;
		Utilidades.ActionBarFormat( getSupportActionBar(), "Visita y Pedidos Cliente");
		SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
		SQLite.setTextView( this, cliente.RazonSocial, R.id.lblRazonSocial);
		// A screen recreated after a rotation keeps its Tarea, and the new fragment replaces the
		// restored one.
		tarea = (Tarea) getLastCustomNonConfigurationInstance();
		if (tarea == null) tarea = new Tarea(cliente);
		productos = Productos.newInstance(tarea.Productos);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 
		ft.replace(R.id.lPanel, productos);
		ft.commit();
		
		Fecha = (Button) findViewById(R.id.fecha);
		lblTotal = ((TextView)findViewById(R.id.lblTotal));
		
		btnAgregar = (Button)findViewById(R.id.cmdAgregar);
		btnAgregar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				 dialog.setTitle("Añadir Item al Pedido");
				 dialog.setContentView(R.layout.producto);
	             dialog.show();
	             
	             spProducto 	= (Spinner) dialog.findViewById(R.id.spProducto);
	             txtCantidad	= (EditText) dialog.findViewById(R.id.txtCantidad);
	             txtTotal 		= (EditText) dialog.findViewById(R.id.txtTotal);
	             txtPrecio 		= (EditText) dialog.findViewById(R.id.txtPrecio);
	             ckIVA 			= (CheckBox) dialog.findViewById(R.id.ckIVA);
	             
	            
	              
	     		 txtCantidad.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Runs on every quantity change. The untaxed unit price is shown rounded
						// and kept unrounded in the tag for btnAdd. When the tax box is checked,
						// the price grows by the percentage in its tag before being multiplied by
						// q. Example: price 2.00 with 12 percent tax and quantity 3 gives 2.24 × 3
						// = 6.72 in txtTotal.
						Double precio =  CalculaPrecio();						
						txtPrecio.setText(Utils.RoundDecimal( precio, 2).toString());
						txtPrecio.setTag(precio);
						if (ckIVA.isChecked())
							precio += precio * ((Double) ckIVA.getTag()) / 100;
						txtTotal.setText(Utils.RoundDecimal( precio * q , 2).toString());						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
    	          
	              ArrayAdapter<Producto> adapter = new ArrayAdapter<Producto>(  context,
	              android.R.layout.simple_spinner_dropdown_item,Producto.getAll());				  
		          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		          
		          spProducto.setAdapter(adapter);	
		          spProducto.setOnItemSelectedListener(	new AdapterView.OnItemSelectedListener()
		          {
		        	  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {											  
					    	 item = (Producto)spProducto.getSelectedItem();		
						  	 // The checkbox is checked only when PorcentajeIva is above zero, and
						  	 // its tag gets the percentage. This happens before the quantity is
						  	 // reset to 1, because that reset fires the text watcher, which reads
						  	 // both item and the tag.
						  	 ckIVA.setChecked(item.PorcentajeIva > 0);					    	 
						  	 ckIVA.setTag(item.PorcentajeIva);
					    	 txtCantidad.setText("1"); 
		        	  }
					  public void onNothingSelected(AdapterView<?> arg0) {												
					  }
					});
		          btnCerrar = (ImageButton) dialog.findViewById(R.id.cmdCancel);
		          btnAdd = (ImageButton) dialog.findViewById(R.id.cmdAdd);
		          btnCerrar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});
		          
		          
		          btnAdd.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A quantity that parses to 0 is refused with a message, and the
							// dialog stays open.
							if ( SQLite.DoubleVal(txtCantidad.getText().toString()) == 0 ) {
								Toast.makeText(context, "Debe ingresar una cantidad mayor que cero para registrar el item a pedido", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// Fills the detail returned by tarea.NuevoItem(). The unit price comes
							// from txtPrecio's tag, which holds the untaxed, unrounded price the
							// watcher stored, not the rounded text shown. The unit is the
							// product's UnidadBase.
							Tarea.DetalleTarea nItem = tarea.NuevoItem();
							nItem.Producto = (Producto)spProducto.getSelectedItem();    			
				    		nItem.Catalogo = nItem.Producto.UnidadBase;
				    		nItem.PrecioUnitario = SQLite.DoubleVal(txtPrecio.getTag().toString());				    		
				    		nItem.Cantidad = SQLite.DoubleVal(txtCantidad.getText().toString());	
				    		// The total is read from tarea.getTotal() only after the line is
				    		// filled. The fragment's adapter is then asked to redraw before the
				    		// dialog closes.
				    		lblTotal.setText("Total: ".concat(Utils.FormatoMoneda(tarea.getTotal(), 2) ));			    		
				    		productos.getAdapter().notifyDataSetChanged();			    						    		
							dialog.dismiss();						
						}
					});
		          
			}
		});		
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return tarea;
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.mnutarea, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	 
	/**
	 * Parses the quantity into q and asks the selected product for its price at that quantity. Any
	 * exception, such as no product selected yet, is printed and 0.0 is returned, so the shown
	 * price and total become 0.
	 */
	public double CalculaPrecio() {
		  double precio = 0.0;
		  try {
		   q =  SQLite.DoubleVal(txtCantidad.getText().toString());
		   precio = item.CalculaPrecio( q );
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return precio;
 }
	 
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	     
	        // Only mnuOK has an action, which is the confirmation flow in onCancel. Every item is
	        // reported as handled.
	        switch (item.getItemId()) {
		        case R.id.mnuOK:
		        	onCancel();
		            break;	                    
	            default:
	                break;
	        }
	        return true;
	    }
	
	
	/**
	 * On selection the date is written as dd/MM/yyyy to tarea.Fecha and to the Fecha button, whose
	 * text onCancel checks before saving.
	 */
	public void showDatePickerDialog(View v) {
		DatePickerFragment newFragment = new DatePickerFragment();		
		newFragment.show(getFragmentManager(), "Date");
		newFragment.setOnSelect(new OnSelectEvent() {
			
			@Override
			public void onSelect(DatePicker picker) {
				// "%2s" left-pads with a space, which is then replaced by '0', so day 5 becomes
				// "05". The month is zero-based, so June (5) becomes "06".
				tarea.Fecha = String.format("%2s", picker.getDayOfMonth()).replace(' ', '0') + "/" + 
 		 			   String.format("%2s",picker.getMonth() + 1).replace(' ', '0') + "/" + 
 		 			   String.format("%2s",picker.getYear()).replace(' ', '0');		
				Fecha.setText(tarea.Fecha);
				if (tarea != null) 
 		 		 	  tarea.Fecha = Fecha.getText().toString();			
			}
		});	
 }	
	
	/**
	 * Stops with a message while the Fecha button text is blank. Otherwise it asks for an
	 * observation in an OK/Cancel dialog whose title and prompt depend on whether the task has any
	 * lines.
	 */
	private void onCancel() {			    
		if ( Fecha.getText().toString().trim().equals("")  ) {
			Utils.showMessage(getApplicationContext(), "Debe especificar una fecha para la entrega del pedido.");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ( tarea.Productos.size() == 0) { 			    
			builder.setTitle("Confirmación de Atención");
			builder.setMessage("La atención al cliente no dispone de elementos para ser despachados. Por favor agregue una observación sobre lo realizado en la visita.");						
		} else {
			builder.setTitle("Confirmación de Pedido");
			builder.setMessage("Observación:");
		}
		// Use an EditText view to get user input.
	    final EditText input = new EditText(this);
	    input.setInputType(InputType.TYPE_CLASS_TEXT);
	    builder.setView(input);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			tarea.getTotal();
		    tarea.Observacion = input.getText().toString();
		    // An empty observation is refused only for a visit with no lines, so an order with
		    // lines may be saved without one.
		    if ( tarea.Observacion.trim().equals("") && 
		    	 tarea.Productos.size() == 0) { 
		    	Toast.makeText(context, "El campo observación no debe estar vacío.", Toast.LENGTH_LONG).show();
		    	return; 
		    }
		    // The activity closes only when Save returns true. Otherwise the dialog closes and the
		    // screen stays open for another try.
		    if (tarea.Save()) {
		    	Toast.makeText(context, "Tarea registrada sin contratiempos.", Toast.LENGTH_LONG).show();
		    	finish();
		    }
		  }
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});
		    
		builder.show();	
    }

}
