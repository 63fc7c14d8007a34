package in.dornero.dornero.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import in.dornero.dornero.Logger;
import in.dornero.dornero.R;
import in.dornero.dornero.adapters.SearchLocalityAdapter;

import java.util.ArrayList;

/**
 * Dialog listing localities with a search field that narrows the list through the adapter's
 * filter. Tapping a row reports adapter.getItem(position) to the listener and closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    private SearchLocalityAdapter adapter;
    private SearchableItem searchableItem;

    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    /**
     * The list is shown through the adapter that set_adapter hands over, which wraps these items.
     */
    public static SearchableListDialog newInstance(ArrayList<String> items) {
        return new SearchableListDialog();
    }

    public void set_adapter(SearchLocalityAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    /**
     * The same instance is shown again each time localities arrive; while it is still showing,
     * its list is already refreshed through the shared adapter.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            super.show(manager, tag);
            manager.executePendingTransactions();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_searchable_list, null);
        EditText search = (EditText) rootView.findViewById(R.id.search_locality);
        ListView listView = (ListView) rootView.findViewById(R.id.locality_list);
        listView.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("locality selected " + adapter.getItem(position));
                searchableItem.onSearchableItemClicked(adapter.getItem(position), position);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle("Select Locality")
                .setView(rootView)
                .setNegativeButton("Close", null)
                .create();
    }
}
