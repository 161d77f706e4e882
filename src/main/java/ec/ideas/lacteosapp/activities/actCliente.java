/*
 * Creates or edits a client through a form, with the static cliente serving as both the client to
 * edit and the result of a save. When cliente is set, the fields are prefilled from it. The
 * address, business name and trade name are forced to capitals, and the trade name follows the
 * business name as it is typed. Saving runs validate, which copies the form and the GPS position
 * into a Cliente and asks Cliente.Validate for problems. Then Save is called: success keeps the
 * client in cliente and closes, while failure shows a message and clears both references.
 */
package ec.ideas.lacteosapp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.models.TipoIdentificacion;
import ec.ideas.lacteosapp.utils.Utilidades;

import java.util.ArrayList;

public class actCliente extends AppCompatActivity {
    /**
     * Set by the caller to edit an existing client, or null for a new one. After a successful save
     * it holds the saved client.
     */
    public static Cliente cliente;

    View view;
    Spinner spTipoDocumento;
    Cliente ncliente;
    EditText razonsocial, nombrecomercial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_client);

        Utilidades.ActionBarFormat(getSupportActionBar(), "Registro de Clientes");
        ArrayList<TipoIdentificacion> tipoIdentificaciones = new ArrayList<>();
        // The list starts with "00" for no identification. In validate, the selected entry's code
        // becomes TipoDocumento.
        tipoIdentificaciones.add(new TipoIdentificacion("00", "SIN IDENTIFICACIÓN"));
        tipoIdentificaciones.add(new TipoIdentificacion("05", "CÉDULA"));
        tipoIdentificaciones.add(new TipoIdentificacion("04", "RUC"));
        tipoIdentificaciones.add(new TipoIdentificacion("06", "PASAPORTE"));
        tipoIdentificaciones.add(new TipoIdentificacion("07", "ID. EXTERIOR"));
        spTipoDocumento = (Spinner) findViewById(R.id.spTipoDocumento);
        ArrayAdapter<TipoIdentificacion> adapter = new ArrayAdapter<TipoIdentificacion>(this, android.R.layout.simple_spinner_item, tipoIdentificaciones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoDocumento.setAdapter(adapter);

        if (cliente != null) {
            SQLite.setText(this, R.id.txtNIP, cliente.Nip);
            SQLite.setText(this, R.id.txtRazonSocial, cliente.RazonSocial);
            SQLite.setText(this, R.id.txtNombreComercial, cliente.NombreComercial);
            SQLite.setText(this, R.id.txtEmail, cliente.Correo);
            SQLite.setText(this, R.id.txtfono1, cliente.Fono1);
            SQLite.setText(this, R.id.txtfono2, cliente.Fono2);
            SQLite.setText(this, R.id.txtDireccion, cliente.Direccion);
            for (int i = 0; i < tipoIdentificaciones.size(); i++)
                if (tipoIdentificaciones.get(i).getCodigo().equals(cliente.TipoDocumento))
                    spTipoDocumento.setSelection(i);
        }

        EditText direccion = (EditText) findViewById(R.id.txtDireccion);
        direccion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        razonsocial = (EditText) findViewById(R.id.txtRazonSocial);
        razonsocial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nombrecomercial = (EditText) findViewById(R.id.txtNombreComercial);
        nombrecomercial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        if (razonsocial != null) {
            razonsocial.addTextChangedListener(new TextWatcher() {                    @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every business name change overwrites the trade name, so a trade name typed
                    // earlier is lost when the business name is edited.
                    nombrecomercial.setText(razonsocial.getText());
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnurecords, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.mnusave:
                if (!validate()) {
                    // Dropping ncliente makes the next save rebuild it from cliente or from a new
                    // Cliente.
                    ncliente = null;
                    return true;
                }

                if (ncliente.Save()) {
                    cliente = ncliente;
                    Toast.makeText(this, "Información almacenada sin contratiempos.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // When Save returns false, both references are cleared, so a later save starts
                    // from a new Cliente rather than the edited object. The handler also returns
                    // false in this case.
                    Toast.makeText(this, "Número de Identificación no válido o existe un problema al almacenar la información. " +
                            "Si el problema persiste consulte con el administrador del sistema.", Toast.LENGTH_LONG).show();
                    ncliente = null;
                    cliente = null;
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }


    public boolean validate() {
        // When editing, ncliente is the same object as cliente, so the assignments below change it
        // even if validation fails.
        if ((ncliente = cliente) == null)
            ncliente = new Cliente(SQLite.usuario);
        ncliente.TipoDocumento = ((TipoIdentificacion) spTipoDocumento.getSelectedItem()).getCodigo();
        ncliente.Nip = SQLite.getText(this, R.id.txtNIP).trim();
        ncliente.RazonSocial = SQLite.getText(this, R.id.txtRazonSocial).trim();
        ncliente.NombreComercial = SQLite.getText(this, R.id.txtNombreComercial).trim();
        ncliente.Correo = SQLite.getText(this, R.id.txtEmail).trim();
        ncliente.Fono1 = SQLite.getText(this, R.id.txtfono1).trim();
        ncliente.Fono2 = SQLite.getText(this, R.id.txtfono2).trim();
        ncliente.Direccion = SQLite.getText(this, R.id.txtDireccion).trim();
        ncliente.Actualizado = 1;
        // Refreshes the tracker before latitude and longitude are read for the client's position.
        SQLite.usuario.gpsTracker.getLastKnownLocation();
        ncliente.Lat = SQLite.usuario.gpsTracker.getLatitude();
        ncliente.Lon = SQLite.usuario.gpsTracker.getLongitude();
        // An empty result means the data is acceptable. Otherwise the text lists what must be
        // filled or corrected and is shown in the toast.
        String ms = ncliente.Validate(true);
        if (!ms.equals(""))
            Toast.makeText(this, "Para continuar los siguientes datos deben ser llenados, completados o corregidos: \n ".concat(ms), Toast.LENGTH_LONG).show();

        return ms.equals("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clearing the static client on back means the next opening starts with a blank form.
            cliente = null;
        }
        return super.onKeyDown(keyCode, event);
    }
}
