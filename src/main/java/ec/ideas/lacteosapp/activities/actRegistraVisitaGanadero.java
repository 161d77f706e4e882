/*
 * Records a visit to a livestock or farming client. The static visitaCliente is shared state.
 * onCreate creates a new one when it is null and otherwise copies its values back into the form
 * through setDatos. Choosing the OK menu item reads the last known GPS position and every form
 * field into that object and calls Guardar, and the screen closes only when saving succeeds.
 */
package ec.ideas.lacteosapp.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Item;
import ec.ideas.lacteosapp.models.VisitaCliente;
import ec.ideas.lacteosapp.utils.Utilidades;

import java.util.ArrayList;

public class actRegistraVisitaGanadero extends AppCompatActivity {

    /**
     * This field is static, so an object left from an earlier opening of this screen is reused and
     * its values are shown again.
     */
    public static VisitaCliente visitaCliente;
    Spinner Tipo;
    EditText txtNIP,
        txtNombresGanaderos,
        txtFonos,
        txtObservacion,
        txtHectareas,
        txtNumeroVacas,
        txtNumeroGuia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_registra_visita_ganadero);

        Tipo = (Spinner)findViewById(R.id.lstTipo);
        Utilidades.ActionBarFormat(getSupportActionBar(),"Registro de Visita");
        ArrayList<Item> items = new ArrayList<>();
        // The keys "1" and "2" are stored as Tipo after parsing with SQLite.IntVal, and setDatos
        // matches them back by their string form.
        items.add(new Item("1","Ganadero"));
        items.add(new Item("2","Agricultor"));
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Tipo.setAdapter(adapter);

        txtNIP = (EditText)findViewById(R.id.txtNIP);
        txtNombresGanaderos = (EditText)findViewById(R.id.txtNombresGanadero);
        txtFonos = (EditText)findViewById(R.id.txtFonos);
        txtObservacion = (EditText)findViewById(R.id.txtObservacion);
        txtHectareas = (EditText)findViewById(R.id.txtHectareas);
        txtNumeroVacas = (EditText)findViewById(R.id.txtNumeroVacas);
        txtNumeroGuia = (EditText)findViewById(R.id.txtNumeroGuia);

        if(visitaCliente == null){
            visitaCliente = new VisitaCliente();
        }else{
            setDatos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.mnuOK){
            // Called before the latitude and longitude getters are read.
            SQLite.usuario.gpsTracker.getLastKnownLocation();

            visitaCliente.Lat = SQLite.usuario.gpsTracker.getLatitude();
            visitaCliente.Lon = SQLite.usuario.gpsTracker.getLongitude();
            visitaCliente.Tipo = SQLite.IntVal(((Item)Tipo.getSelectedItem()).Key);
            visitaCliente.Nip = txtNIP.getText().toString();
            visitaCliente.RazonSocial = txtNombresGanaderos.getText().toString();
            visitaCliente.Fonos = txtFonos.getText().toString();
            visitaCliente.Observacion = txtObservacion.getText().toString();
            // Hectareas and NumeroVacas go through SQLite.DoubleVal and SQLite.IntVal rather than
            // direct parsing.
            visitaCliente.Hectareas  = SQLite.DoubleVal(txtHectareas.getText().toString());
            visitaCliente.NumeroVacas = SQLite.IntVal(txtNumeroVacas.getText().toString());
            visitaCliente.NumeroGuia = txtNumeroGuia.getText().toString();
            // On failure the form stays open with its values, so the user can retry.
            if(visitaCliente.Guardar()){
                Toast.makeText(getApplicationContext(), "Información almacenada sin contratiempos.", Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la información.", Toast.LENGTH_LONG).show();
            }
        }
        // The parent handler runs for every item, including after finish().
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the form from visitaCliente. Numbers are shown with String.valueOf, so 2.5 hectares
     * reads "2.5", 0 hectares reads "0.0" and 0 cows reads "0". Any exception is printed, and the
     * form can be left partly filled.
     */
    void setDatos(){
        try{
            txtNIP.setText(visitaCliente.Nip);
            txtNombresGanaderos.setText(visitaCliente.RazonSocial);
            txtFonos.setText(visitaCliente.Fonos);
            txtObservacion.setText(visitaCliente.Observacion);
            txtHectareas.setText(String.valueOf(visitaCliente.Hectareas));
            txtNumeroVacas.setText(String.valueOf(visitaCliente.NumeroVacas));
            txtNumeroGuia.setText(visitaCliente.NumeroGuia);
            // Selects the spinner position whose key equals the stored Tipo as text. A Tipo other
            // than 1 or 2 leaves the default first item selected.
            for(int i=0; i<Tipo.getCount(); i++)
                if(((Item)Tipo.getItemAtPosition(i)).Key.equals(String.valueOf(visitaCliente.Tipo)))
                    Tipo.setSelection(i);
        }catch (Exception ec){
            ec.printStackTrace();
        }
    }
}
