/*
 * Shows a date picker that starts on today's date. When a date is chosen it formats it as
 * dd-MM-yyyy, keeps it in formattedDate, and delivers it to the target fragment's
 * onActivityResult. The result uses the target request code, result code 1 and the extra "date". A
 * target fragment must be set before the dialog is shown.
 */
package in.dornero.dornero.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.DatePicker;

import in.dornero.dornero.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment  implements
        DatePickerDialog.OnDateSetListener {

    ViewGroup parent;
    public String formattedDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        int day = c.get(Calendar.DAY_OF_MONTH);
        Logger.i("DAY:"+day);
        // Calendar months are zero-based, as the picker's are, so the value passes straight
        // through.
        int month = c.get(Calendar.MONTH);
        Logger.i("MONTH:"+month);
        int year = c.get(Calendar.YEAR);
        Logger.i("YEAR:"+year);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(),  DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        final Calendar c = Calendar.getInstance();
        // Only the date changes, and the time of day stays the current one. Picking the 3rd of
        // April arrives as month 3 and formats as 03-04-yyyy.
        c.set(year, month, day);


        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        formattedDate = sdf.format(c.getTime());
        Logger.i("DATE:" + formattedDate);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("date",formattedDate );
        // Result code 1 is passed directly, and the receiving fragment must check for that value.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, resultIntent);

    }

    /**
     * Returns null until a date has been set.
     */
    public String getDate(){
        return formattedDate;
    }
}
