/*
 * Date dialog opened on today's date. Once the user sets a date, the DatePicker is handed to the
 * OnSelectEvent given through setOnSelect, which reads the day, month and year from it.
 */
package ec.ideas.lacteosapp.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnSelectEvent onSelect;

    public void setOnSelect(OnSelectEvent onSelect) {
        this.onSelect = onSelect;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (onSelect != null)
            onSelect.onSelect(view);
    }
}
