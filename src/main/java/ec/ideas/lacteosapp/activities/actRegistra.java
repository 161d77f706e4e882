/*
 * Registers this phone for a user from a user name and password form. Autentica first lists any
 * missing fields in an alert. Otherwise it sends the trimmed user name, the MD5 of the password
 * and the device's ANDROID_ID to the "registramovil" call on a worker thread. The reply comes back
 * to the UI thread and is parsed as a JSON array, and each record becomes a saved Usuario. The
 * last one goes into mAcitivity.user, and that activity replaces this one. An empty, unparsable or
 * incomplete reply ends in the same invalid-credentials toast.
 */
package ec.ideas.lacteosapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.R;
import ec.ideas.lacteosapp.SQLite;
import ec.ideas.lacteosapp.mAcitivity;
import ec.ideas.lacteosapp.models.Sucursal;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.webservice;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class actRegistra extends AppCompatActivity {

    EditText txtUsuario, txtClave;
    Button cmdRegistra;
    /**
     * Holds this activity so the anonymous Runnable can pass it to the Usuario constructor.
     */
    Activity those;
    /**
     * Set for each parsed record. After the loop its value decides success, so the last record is
     * the one that counts.
     */
    Usuario usuario;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        those = this;
        setContentView(R.layout.activity_act_registra);
        Utilidades.ActionBarFormat(getSupportActionBar());

        txtUsuario = (EditText)findViewById(R.id.txtRegPersona);
        txtClave = (EditText)findViewById(R.id.txtRegClave);
        cmdRegistra = (Button)findViewById(R.id.cmdRegRegistrar);

        cmdRegistra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Autentica();
            }
        });
    }

    public void Autentica(){
        String strSM = "";
        AlertDialog.Builder msBox = new AlertDialog.Builder(actRegistra.this);
        msBox.setTitle("s");
        if(txtUsuario.getText().toString().isEmpty()){
            strSM += "- Usuario\n";
        }
        if(txtClave.getText().toString().isEmpty()){
            strSM += "- Contraseña\n";
        }
        // Both missing fields are listed together, one per line, after the shared error prefix,
        // and nothing is sent.
        if(!strSM.isEmpty()){
            msBox.setMessage(SQLite.MensajeError+strSM);
            msBox.show();
            return;
        }
        final webservice wservice = new webservice();
        String UID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        HashMap<String, String> nMap = new HashMap<>();
        nMap.put("usuario", txtUsuario.getText().toString().trim());
        // Only the hash of the password is sent. The user name is trimmed but the password is not.
        nMap.put("clave", SQLite.md5(txtClave.getText().toString()));
        nMap.put("phone", UID);
        // The request runs off the UI thread. Every toast and view access is posted back with
        // runOnUiThread.
        Thread tr = new Thread(){
            @Override
            public void run() {
                final String Datos;
                Datos = wservice.sendURL("registramovil", nMap);
                if (Datos.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Nombre de usuario o contraseña no válida", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = wservice.toJSON(Datos);
                        if (jsonArray == null) {
                            Toast.makeText(getApplicationContext(), "Nombre de usuario o contraseña no válida", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for(int i = 0;i < jsonArray.length();i++){
                            try{
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A new Usuario is built and saved for each record, so a reply
                                // with several records saves each one.
                                usuario = new Usuario(those);
                                usuario.IdUsuario = jsonObject.getInt("idpersona");
                                usuario.RazonSocial = jsonObject.getString("razonsocial");
                                usuario.Usuario = jsonObject.getString("usuario");
                                usuario.Clave = SQLite.md5(txtClave.getText().toString());
                                usuario.Perfil = jsonObject.getInt("perfil");
                                usuario.Autorizacion = jsonObject.getInt("auth");
                                usuario.sucursal = Sucursal.AsignaDatos(jsonObject.getJSONObject("sucursal"));
                                usuario.Ubicacion = jsonObject.getInt("parroquiaid");
                                usuario.Guardar();
                            }catch (JSONException e){
                                // A record that lacks any of the keys read above sets usuario to
                                // null. If the last record fails, the login is refused even when
                                // earlier records were already saved.
                                usuario = null;
                                e.printStackTrace();
                            }
                        }
                        // No record, or none complete, means the server did not validate the user.
                        if (usuario == null) {
                            Toast.makeText(getApplicationContext(), "Nombre de usuario o contraseña no válida", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "Datos del Usuario validados correctamente.", Toast.LENGTH_SHORT).show();
                        // The user is stored in this static field before the next activity is
                        // started. finish() closes this screen, so going back does not return to
                        // it.
                        mAcitivity.user  = usuario;
                        Intent i = new Intent(getApplicationContext(), mAcitivity.class);
                        finish();
                        startActivity(i);
                    }
                });
            };
        };
        tr.start();
    }
}
