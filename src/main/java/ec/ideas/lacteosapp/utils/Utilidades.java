package ec.ideas.lacteosapp.utils;

import android.content.Context;

import androidx.appcompat.app.ActionBar;

import ec.ideas.lacteosapp.SQLite;

/**
 * Screen and start-up helpers: the common action bar format and the creation of the local
 * database.
 */
public class Utilidades {

    /**
     * Shows the home icon and the title on an activity's action bar.
     */
    public static void ActionBarFormat(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public static void ActionBarFormat(ActionBar actionBar, String titulo) {
        ActionBarFormat(actionBar);
        actionBar.setTitle(titulo);
    }

    /**
     * Opens the database once, so that its tables exist before the first model reads them.
     */
    public static void createdb(Context context) {
        if (SQLite.sqlDB == null)
            SQLite.sqlDB = new SQLite(context.getApplicationContext());
        SQLite.sqlDB.getWritableDatabase().close();
    }
}
