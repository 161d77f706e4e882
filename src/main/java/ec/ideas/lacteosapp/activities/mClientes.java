/*
 * Detail screen for the client held in the static cliente, which callers must set before
 * launching. onResume shows the client's identification, names, contact and address, and clears
 * the edit forms' shared clients. The menu routes edit and add actions to different activities
 * according to SQLite.usuario.Perfil. For other profiles, the add path first needs a Bluetooth
 * printer socket, obtained through DeviceList and stored in Printer.btsocket by onActivityResult.
 * Static helpers also map comprobante rows into instances of this class.
 */
package ec.ideas.lacteosapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.models.Cliente;
import ec.ideas.lacteosapp.services.DeviceList;
import ec.ideas.lacteosapp.services.Printer;
import ec.ideas.lacteosapp.utils.Utilidades;

import java.util.ArrayList;
import java.util.List;

public class mClientes extends AppCompatActivity{

    /**
     * The connection getAll opens and reads through.
     */
    public static SQLiteDatabase sqLiteDatabase;
    public static Cliente cliente;

    /**
     * Filled only by AsignaDatos, which uses this class as a plain row holder.
     */
    public int comprobanteid;
    public String fecha,total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_clientes);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Información del Cliente");

        // A missing client closes the screen at once, with a toast.
        if(cliente==null)
        {
            Toast.makeText(this,"Debe asignar un usuario para continuar", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnurcliente, menu);
        if (cliente != null)
        {
            // Edit is offered only for clients whose CodigoSistema is 0.
            menu.findItem(R.id.mnuEdit).setVisible(cliente.CodigoSistema == 0);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the forms' statics here means a form opened later from this screen gets its
        // client only from the menu handler.
        actCliente.cliente = null;
        act_RegistroProspecto.cliente = null;
        if (cliente != null) {
            SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
            SQLite.setTextView(this, cliente.RazonSocial, R.id.lblRazonSocial);
            SQLite.setTextView(this, cliente.NombreComercial, R.id.lblNombreComercial);
            SQLite.setTextView(this, cliente.Correo, R.id.lblCorreo);
            // Fono2 is appended only when it is non-empty, e.g. "A" and "B" show "A / B", while an
            // empty Fono2 shows just "A".
            SQLite.setTextView(this, cliente.Fono1 + ((!cliente.Fono2.equals("")) ? " / " + cliente.Fono2 : ""), R.id.lblFonos);
            SQLite.setTextView(this, cliente.Direccion, R.id.lblDireccion);
        }
    }

    /**
     * Maps one cursor row by column position, 0 to comprobanteid, 1 to fecha and 2 to total, so
     * the query's column order must match.
     */
    public static mClientes AsignaDatos(Cursor cursor) {

        mClientes Item = new mClientes();
        Item.comprobanteid = cursor.getInt(0);
        Item.fecha = cursor.getString(1);
        Item.total= cursor.getString(2);
        return Item;
    }

    public static List<mClientes> getAll() {

        List<mClientes> Items = new ArrayList<mClientes>();
        String SQL = "SELECT idcomprobante, fecha, total FROM comprobante where clienteid = ?";
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(SQL, new String[]{cliente.Codigo()});

        // An empty result skips the loop and yields an empty list; the cursor is closed in both
        // cases.
        if (cursor.moveToFirst()) {
            do {
                mClientes Item = AsignaDatos(cursor);
                if (Item != null)
                    Items.add(Item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return Items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Runs after DeviceList returns; if this throws, Printer.btsocket keeps its earlier
            // value, so a null socket makes the next add request open DeviceList again.
            Printer.btsocket = DeviceList.getSocket();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.mnuEdit:                
                Intent i;
                // Profile 10 edits through the prospect form, 20 through actCliente, and any other
                // value through actClient; each form receives the client through its own static
                // before it starts.
                if (SQLite.usuario.Perfil==10)
                {
                    act_RegistroProspecto.cliente=cliente;
                    i = new Intent(getApplicationContext(), act_RegistroProspecto.class);
                }
                else if(SQLite.usuario.Perfil==20)
                {
                    actCliente.cliente = cliente;
                    i = new Intent(getApplicationContext(), actCliente.class);
                }
                else {                
                    actClient.cliente = cliente;
                    i = new Intent(getApplicationContext(), actClient.class);                    
                }
                startActivity(i);

                break;

            case R.id.mnuAdd:
                if (SQLite.usuario.Perfil==10 || SQLite.usuario.Perfil==20)
                {
                    TareaCliente.cliente=cliente;
                    i = new Intent(getApplicationContext(), TareaCliente.class);
                }
                else
                {
                    // Without a printer socket, DeviceList is opened for a result and the invoice
                    // screen is not started; the user must choose add again once onActivityResult
                    // has stored the socket.
                    if (Printer.btsocket == null)
                    {
                        Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
                        this.startActivityForResult(BTIntent, 0);
                        return true;
                    }
                    else
                    {
                        FacturaCliente.cliente=cliente;
                        i = new Intent(getApplicationContext(), FacturaCliente.class);
                    }
                }
                startActivity(i);
                break;
        }

        return true;
    }
}
