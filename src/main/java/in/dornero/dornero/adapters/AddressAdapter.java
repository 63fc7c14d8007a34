/*
 * Shows a list of Address entries as cards in a RecyclerView and forwards every click on a card,
 * its edit or delete button or its gps icon to one OnItemClickListener, together with the row's
 * adapter position. Each view holder decides once, when it is built, which of the edit and delete
 * buttons are visible, based on the type of the fragment handed to the adapter. Binding fills each
 * card with a single address line built by getAddressString, which joins the address fields and
 * passes the result through toCapital. The tag and landmark are shown as they are stored.
 */
package in.dornero.dornero.adapters;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dornero.dornero.Logger;
import in.dornero.dornero.ManageAddress;
import in.dornero.dornero.PickupFragment;
import in.dornero.dornero.R;
import in.dornero.dornero.ScrapReminderFragment;
import in.dornero.dornero.entities.Address;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder>{
    private Context context;
    /**
     * The adapter keeps the caller's list reference itself, so changes the caller makes to that
     * list show up the next time rows are bound.
     */
    private ArrayList<Address> addressArrayList;
    private AddressAdapter.OnItemClickListener mItemClickListener;
    private OnItemSizeListener onItemSizeListener;
    /**
     * Used only in the view holder constructor to choose button visibility. A null or unmatched
     * fragment leaves the buttons as the layout defines them.
     */
    private Fragment fragment;

    public AddressAdapter(@NonNull Context context,@NonNull ArrayList<Address> addressArrayList, Fragment fragment){
        this.context = context;
        this.addressArrayList = addressArrayList;
        this.fragment = fragment;
    }

    /**
     * Only swaps the reference. No notify call is made here, so rows already on screen keep their
     * old text until the caller tells the RecyclerView to refresh, while getItemCount already
     * reports the new size.
     */
    public void setaddressrefresh(ArrayList<Address> address){
        this.addressArrayList=address;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself. The parent is
        // passed so the card's root layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.address_card,parent,false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder viewHolder, int position) {
        Address address = addressArrayList.get(position);
        Logger.d("address given"+address);
        // For a null entry no field is cleared, so a reused holder keeps the text of the address
        // it showed before.
        if(address!=null){
            viewHolder.address_street.setText(getAddressString(address));
            viewHolder.address_tag.setText(address.getTag());
            viewHolder.address_landmark.setText(address.getLandmark());
        }
    }

    @Override
    public int getItemCount() {
        return addressArrayList.size();
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final ImageButton address_edit;
        public final ImageButton address_delete;
        public final TextView address_tag;
        public final TextView address_street;
        public final TextView disp_landmark;
        public final TextView address_landmark;
        public final ImageView bnw_gps;
        public final LinearLayout address_option;
        public final RelativeLayout address_card;
        public final View rootView;

        public AddressViewHolder(View view) {
            super(view);
            rootView = view;

            address_edit = (ImageButton) view.findViewById(R.id.address_edit);
            address_delete = (ImageButton) view.findViewById(R.id.address_delete);
            address_tag = (TextView) view.findViewById(R.id.address_tag);
            address_street = (TextView) view.findViewById(R.id.address_street);
            disp_landmark = (TextView) view.findViewById(R.id.disp_landmark);
            address_landmark = (TextView) view.findViewById(R.id.address_landmark);
            bnw_gps = (ImageView) view.findViewById(R.id.bnw_gps);
            address_option = (LinearLayout) view.findViewById(R.id.address_option);
            address_card = (RelativeLayout) view.findViewById(R.id.address_card);

            // These are independent checks, so when more than one matches, the last one applied
            // decides the visibility.
            if(fragment instanceof ManageAddress){
                address_edit.setVisibility(View.VISIBLE);
                address_delete.setVisibility(View.VISIBLE);
            }
            if(fragment instanceof PickupFragment){
                address_edit.setVisibility(View.VISIBLE);
                address_delete.setVisibility(View.GONE);
            }
            if(fragment instanceof ScrapReminderFragment){
                address_edit.setVisibility(View.GONE);
                address_delete.setVisibility(View.GONE);
            }

            // All four click targets share onClick, so the listener tells them apart by the View
            // it receives.
            if (address_card != null) {
                address_card.setOnClickListener(this);
            }
            if (address_edit != null) {
                address_edit.setOnClickListener(this);
            }
            if (address_delete != null) {
                address_delete.setOnClickListener(this);
            }
            if(bnw_gps != null){
                bnw_gps.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v){
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is updating,
            // and that value is passed on unchanged.
            if (AddressAdapter.this.mItemClickListener != null) {
                AddressAdapter.this.mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        public void setImage() {
        }

    }

    /**
     * State and pincode are joined with a space. Street "mg", locality "pune", state "MH" and
     * pincode "411001" give "mg,pune,MH 411001", which toCapital turns into "Mg,pune,MH 411001".
     */
    public String getAddressString(Address address){
        // A null field appears as the word "null", because string concatenation turns a null
        // reference into that text.
        String full_address = address.getstreetAddress()+","+address.getLocality()+","+address.getState()+" "+address.getPincode();
        Logger.d("address concat"+address.getLocality());
        full_address=toCapital(full_address);
        return full_address;
    }
    /**
     * Splits on single spaces, upper-cases only the first character of each token and appends each
     * token and a space. Empty tokens, from an empty string or two spaces in a row, are skipped.
     */
    public String toCapital(String temp_addr)
    {
        String[] arr = temp_addr.split(" ");
        StringBuffer sb = new StringBuffer();
        // The catch only logs, so the tokens appended before a failure are still returned.
        try {
            for(int i=0; i<arr.length;i++){
                if (arr[i].isEmpty()) continue;
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1)).append(" ");
            }
        } catch (Exception ex){
            Logger.d("Exception occcured in sb"+ex.getMessage());
        }
        // trim removes the space appended after the last token. Input with no tokens gives an
        // empty string.
        return sb.toString().trim();
    }

    /**
     * postion is the holder's adapter position, and v is the clicked view: the card, edit, delete
     * or the gps icon.
     */
    public interface OnItemClickListener {
        void onItemClick(int postion, View v);
    }

    public interface OnItemSizeListener {
        void onItemSize(int size);
    }
}
