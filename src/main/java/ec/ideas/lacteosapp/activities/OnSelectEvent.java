/*
 * Callback that receives the DatePicker when a date is chosen.
 */
package ec.ideas.lacteosapp.activities;

import android.widget.DatePicker;

interface OnSelectEvent {

    public void onSelect(DatePicker view);
}
