package in.dornero.dornero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Spinner adapter over a map's entries, in the map's own iteration order, so row i is the i-th
 * entry of entrySet(). Rows show the value; getItem gives the entry, which prints as "key=value".
 */
public class HashMap_array_adapter extends ArrayAdapter<Map.Entry<Integer, String>> {

    public HashMap_array_adapter(Context context, HashMap<Integer, String> hashMap) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>(hashMap.entrySet()));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showValue(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showValue(super.getDropDownView(position, convertView, parent), position);
    }

    private View showValue(View view, int position) {
        ((TextView) view).setText(getItem(position).getValue());
        return view;
    }
}
