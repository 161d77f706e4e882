/*
 * Runs the four-digit PIN screen in two modes chosen by the static user field. When user is null,
 * the entered PIN logs in an existing Usuario. When user is set, the PIN is entered twice: the
 * first entry is checked as unused on the device and kept in the static PinNuevo, then the second
 * entry must match it before the PIN is saved with the user. Digit, clear and back buttons edit
 * Pin and redraw the masked boxes through Regular, and reaching the fourth digit calls Login. A
 * session stored in preferences logs in without any input.
 */
package ec.ideas.lacteosapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ec.ideas.lacteosapp.activities.actMain;
import ec.ideas.lacteosapp.activities.actRegistra;
import ec.ideas.lacteosapp.models.Usuario;
import ec.ideas.lacteosapp.utils.Utilidades;
import ec.ideas.lacteosapp.utils.Utils;

public class mAcitivity extends AppCompatActivity {

    /**
     * Being set means registration mode, and it is cleared after a successful confirmation. It is
     * static, so it survives between instances of this screen.
     */
    public static Usuario user;
    /**
     * Stays empty until the first PIN of a registration is accepted; holding a value switches
     * Login to the confirmation step.
     */
    public static String PinNuevo = "";
    TextView txtTitle;
    /**
     * Holds the digits typed so far, up to four, and is reset to empty after every failed or
     * staged attempt.
     */
    String Pin = "";
    /**
     * Counts failed attempts in this instance, for login and confirmation failures alike; the
     * third failure closes the screen.
     */
    int intentos = 0;
    private SharedPreferences sPreferencesSesion;
    EditText txt1 = null;
    EditText txt2 = null;
    EditText txt3 = null;
    EditText txt4 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_acitivity);

        Utilidades.ActionBarFormat(getSupportActionBar());
        // The shared database helper is created before any Usuario lookup, because Login reads
        // from it.
        SQLite.sqlDB = new SQLite(this.getApplicationContext());
        Utilidades.createdb(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txt1 = (EditText) findViewById(R.id.txtP1);
        txt2 = (EditText) findViewById(R.id.txtP2);
        txt3 = (EditText) findViewById(R.id.txtP3);
        txt4 = (EditText) findViewById(R.id.txtP4);
        sPreferencesSesion = getSharedPreferences("DatosSesion", MODE_PRIVATE);
        if(sPreferencesSesion!=null) {
            int idUser = sPreferencesSesion.getInt("idUser", 0);
            String prevPin = sPreferencesSesion.getString("pin", "");
            // A session counts only if both a positive user id and a non-empty pin were saved;
            // Login then runs with the stored PIN exactly as if it had been typed.
            if (idUser > 0 && !prevPin.equals("")) {
                SQLite.initialData = sPreferencesSesion.getBoolean("initialData", false);
                Pin = prevPin;
                Login();
            }
        }

        // The title follows the mode: login, first PIN entry, or confirmation when PinNuevo
        // already holds a value.
        if(user!=null){
            if(PinNuevo.equals("")) {txtTitle.setText(R.string.lblIngresePin); } else {txtTitle.setText(R.string.lblConfirmePin);}
        } else {txtTitle.setText(R.string.lblLogin);}

        // The system keyboard stays hidden because digits arrive through the on-screen buttons
        // handled by onNumber.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Utils.verificarPermisos(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnulogin, menu);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void Login(){
        if(user!=null) {
            // Confirmation step, where the second PIN must equal PinNuevo; for example, 1234
            // followed by 1243 counts as a failed attempt.
            if(!mAcitivity.PinNuevo.equals("")) {
                if (!mAcitivity.PinNuevo.equals(Pin)) {
                    intentos++;
                    Toast.makeText(getApplicationContext(), "Confirmación de pin incorrecta o diferente al ingresado. Intento " + intentos + " de 3.", Toast.LENGTH_SHORT).show();
                    if (intentos == 3) {
                        finish();
                    }
                    Pin = "";
                    Regular();
                } else {
                    // The PIN is attached to the user and saved only after the two entries match.
                    user.Pin = Pin;
                    // Registro de usuario.
                    if (user.Guardar()) {
                        SQLite.usuario = user;
                    } else {
                        // The user could not be stored: no session, and the PIN may be tried again.
                        Toast.makeText(getApplicationContext(), "Error al procesar la información. Por favor vuelva a intentarlo.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    SQLite.usuario.GuardarSesionLocal(this, false);
                    Intent i = new Intent( getApplicationContext(), actMain.class);
                    startActivity(i);
                    Toast.makeText(getApplicationContext(), "Proceso de registro de usuario realizado sin contratiempos.", Toast.LENGTH_SHORT).show();

                    // Clearing both statics returns the next instance of this screen to plain
                    // login mode.
                    user=null;
                    mAcitivity.PinNuevo="";
                    finish();
                }
            } else{
                // Verifica que el pin ingresado no esté ya en uso en el equipo.
                Usuario use = Usuario.Login(this, Pin);
                // Finding a user with this PIN means it is already taken, so registration stays on
                // the first step.
                if(use!=null) {
                    Toast.makeText(getApplicationContext(), "El pin ingresado no puede ser utilizado en el equipo.", Toast.LENGTH_SHORT).show();
                    Pin="";
                    Regular();
                } else {
                    // Stores the first PIN and asks for it again; Pin is cleared so that the next
                    // four digits are taken as the confirmation.
                    mAcitivity.PinNuevo = Pin;
                    txtTitle.setText(R.string.lblConfirmePin);
                    Pin="";
                    Regular();
                }
            }
        } else {
            // Login mode, where the PIN alone identifies the user and null means no match.
            SQLite.usuario = Usuario.Login(this, Pin);
            if(SQLite.usuario==null) {
                intentos++;
                Toast.makeText(getApplicationContext(), "Nombre de usuario o contraseña no válida. Si no se ha registrado en el equipo, por favor agregue su usuario escogiendo la opción Registrar Usuario del menú superior. Intento "+ intentos+" de 3.", Toast.LENGTH_SHORT).show();
                if(intentos==3) {finish();}
                Pin="";
                Regular();
                return;
            }

            // The session is stored with the current initialData flag, which the automatic login
            // path in onCreate reads back from preferences.
            SQLite.usuario.GuardarSesionLocal(this, SQLite.initialData);
            Intent i = new Intent(this, actMain.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_certificado) {
            Intent i = new Intent( this, actRegistra.class);
            finish();
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNumber(View view){
        // With four digits already held, a further press retries Login without appending anything.
        if(Pin.length() >= 4) {
            // Chequear autenticacion.
            Login();
            return;
        }

        // The label of the pressed button is the digit that gets appended.
        Pin = Pin.concat(String.valueOf(((Button)view).getText()));

        Regular();

        // Reaching four digits starts authentication at once, so the screen needs no confirm
        // button.
        if(Pin.length() >= 4) {
            // Chequear autenticacion.
            Login();
        }
    }



    public void onClean(View view){
        Pin="";
        txt1.setText("   ");
        txt2.setText("   ");
        txt3.setText("   ");
        txt4.setText("   ");
    }

    public void onBack(View view){
        try{
            // On an empty Pin, substring throws; the exception is caught and Pin is left
            // unchanged.
            Pin = Pin.substring(0, Pin.length()-1);
            Regular();
        }catch(Exception ex){
        }
    }

    /**
     * Blanks all four boxes, then marks one box per typed digit; for example, Pin "12" shows stars
     * in the first two.
     */
    private void Regular(){
        txt1.setText("   ");
        txt2.setText("   ");
        txt3.setText("   ");
        txt4.setText("   ");
        if(Pin.length() > 0){ txt1.setText(" * ");}
        if(Pin.length() > 1){ txt2.setText(" * ");}
        if(Pin.length() > 2){ txt3.setText(" * ");}
        if(Pin.length() > 3){ txt4.setText(" * ");}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 20 and 1000 share this handling: if the first requested permission is
        // refused, the GPS message is shown and the screen closes.
        switch (requestCode) {
            case 20:
            case 1000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this,"La aplicación debe tener permiso para acceder al GPS.",Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

}
