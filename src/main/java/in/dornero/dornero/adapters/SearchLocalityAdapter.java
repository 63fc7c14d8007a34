/*
 * Feeds locality names to a list-style widget and filters them by case-insensitive substring
 * match. localityList holds the full set and filteredList holds what is shown; getCount, getItem
 * and getView all read filteredList. The filter always searches localityList, and publishResults
 * swaps in the matches. updateLocalityList and clear reset filteredList back to the full list.
 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI thread,
 * so filteredList is only replaced on the UI thread.
 */
package in.dornero.dornero.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import in.dornero.dornero.Logger;
import in.dornero.dornero.R;

import java.util.ArrayList;

public class SearchLocalityAdapter extends BaseAdapter implements Filterable {

    ArrayList<String> localityList;
    Context context;
    LayoutInflater layoutInflater;
    private ArrayList<String> filteredList;
    LocalityFilter localityFilter;


    public SearchLocalityAdapter(Context context, ArrayList<String> localityList_J) {
        localityList = localityList_J;
        filteredList = localityList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position within the current filtered list, so the same name gets a
        // different id after filtering.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The text always comes from the filtered list; convertView reuse only saves the inflate
        // and findViewById calls.
        String Locality_val = (String) getItem(position);



        if(view == null){

            view = layoutInflater.inflate(R.layout.spinner_locality_list, viewGroup, false);

            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.locality_item);

            view.setTag(holder);
            Logger.d("item  "+localityList.get(position));

        }else{

            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(Locality_val);

        return view;
    }

    @Override
    public Filter getFilter() {
        Logger.d("filter call");
        // One filter is created lazily and then reused for every later call.
        if (localityFilter == null) {
            localityFilter = new LocalityFilter();
        }

        return localityFilter;

    }



    public void updateLocalityList(ArrayList<String> localityList_J){

        // A null list is ignored, which leaves the current data and filter results in place.
        if(localityList_J != null){

            localityList = localityList_J;
            // Any earlier filter results are dropped, so the widget shows the whole new list until
            // the next filter pass.
            filteredList = localityList;
            Logger.d("locality list" + localityList.toString());

            notifyDataSetChanged();

        }


    }

    public void clear(){

        if(localityList != null){

            // Empties the list object in place, the list passed in by the caller, and shows it in
            // place of any filtered list.
            localityList.clear();
            filteredList = localityList;

        }

        notifyDataSetChanged();

    }

    static class ViewHolder {

        TextView name;

    }

    private class LocalityFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint skips matching and returns the full list object itself.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<String> tempList = new ArrayList<String>();
                // search content in locality list

                for (int i = 0; i < localityList.size(); i++) {

                    String temp_str = localityList.get(i);

                    // Both sides are lower-cased, so "SALT" matches "Salt Lake", and so does
                    // "lake".
                    if(temp_str.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        Logger.d("matched "+temp_str);
                        tempList.add(temp_str);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = localityList.size();
                filterResults.values = localityList;
            }

            return filterResults;
        }

        /**
         * Notify about filtered list to ui
         *
         * @param constraint text
         * @param results    filtered result
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.d(results.values.toString());
            // The cast holds because performFiltering always puts an ArrayList<String> in values.
            filteredList = (ArrayList<String>) results.values;

            notifyDataSetChanged();


        }

    }
}
