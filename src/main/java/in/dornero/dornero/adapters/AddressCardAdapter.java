/*
 * Displays addresses as selectable cards in a RecyclerView and marks one row as chosen with a
 * checked icon, while the other rows show a plain icon. The chosen row is the public pos field,
 * set through setposition, which starts at -1 and so matches no row. Holders choose edit and
 * delete visibility from the fragment type when they are built. Every click on a card, button or
 * icon goes to a single AddressAdapter.OnItemClickListener with the adapter position. Address text
 * is built by getAddressString and toCapital, which join the fields and capitalise each
 * space-separated token.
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

public class AddressCardAdapter extends RecyclerView.Adapter<AddressCardAdapter.AddressViewHolder>{
    private Context context;
    private ArrayList<Address> addressArrayList;
    /**
     * Uses AddressAdapter's listener interface, so one listener implementation can serve both
     * adapters.
     */
    private AddressAdapter.OnItemClickListener mItemClickListener;
    private AddressAdapter.OnItemSizeListener onItemSizeListener;
    private Fragment fragment;
    /**
     * Index of the row drawn with the checked icon, where -1 means none. Because it is public, it
     * can be set directly as well as through setposition.
     */
    public int pos=-1;

    public AddressCardAdapter(@NonNull Context context,@NonNull ArrayList<Address> addressArrayList,Fragment fragment){
        this.context = context;
        this.addressArrayList = addressArrayList;
        this.fragment = fragment;
    }
    /**
     * Only stores the index. The icons change once the affected rows are bound again, for example
     * after notifyDataSetChanged.
     */
    public void setposition(int pos){
        this.pos=pos;

    }
    public void getposition(){

    }
    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.address_card_display_all,parent,false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder viewHolder, int position) {
        Address address = addressArrayList.get(position);
        Logger.d("address given"+address);
        // Turning off recycling keeps this holder out of the recycled pool, at the cost of
        // inflating new views for rows that scroll into sight.
        viewHolder.setIsRecyclable(false);
        if(address!=null){
            viewHolder.address_street.setText(getAddressString(address));
            viewHolder.address_tag.setText(address.getTag());
            viewHolder.address_landmark.setText(address.getLandmark());
        }
        // Both branches set the icon, so a bound row always matches the current pos. For example,
        // with pos 2, row 2 shows checked and rows 0, 1 and 3 show new_address2.
        if(pos==position) {
            viewHolder.bnw_gps.setImageResource(R.drawable.checked);
        }
        else {
            viewHolder.bnw_gps.setImageResource(R.drawable.new_address2);
        }
    }

    @Override
    public int getItemCount() {
        return addressArrayList.size();
    }

    /**
     * A later call replaces any earlier listener.
     */
    public void SetOnItemClickListener(final AddressAdapter.OnItemClickListener mItemClickListener){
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

            // The checks are independent, so a later match overrides an earlier one. With no
            // match, the layout's own visibility stays.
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

            // The card, both buttons and the icon all route to onClick, and the listener
            // distinguishes them by the View argument.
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
            // getAdapterPosition can be RecyclerView.NO_POSITION during layout updates and is
            // forwarded as is.
            if (AddressCardAdapter.this.mItemClickListener != null) {
                AddressCardAdapter.this.mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        public void setImage() {
        }

    }

    /**
     * State and pincode are joined with a space. State "MH" and pincode "411001" become
     * "MH 411001" after the comma-joined street and locality.
     */
    public String getAddressString(Address address){
        // A null field is rendered as "null" by string concatenation.
        String full_address = address.getstreetAddress()+","+address.getLocality()+","+address.getState()+" "+address.getPincode();
        Logger.d("address concat"+address.getLocality());
        full_address = toCapital(full_address);
        return full_address;
    }
    public String toCapital(String temp_addr)
    {
        // Upper-cases the first character of each space-separated token, appends it and a space and
        // logs it. Empty tokens, from empty input or a double space, are skipped.
        String[] arr = temp_addr.split(" ");
        StringBuffer sb = new StringBuffer();
        try {
            for(int i=0; i<arr.length;i++){
                if (arr[i].isEmpty()) continue;
                Logger.d("full address"+Character.toUpperCase(arr[i].charAt(0)) + arr[i].substring(1));
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            }
        } catch (Exception ex){
            // Only logs, so the tokens appended before the failure are still returned.
            Logger.d("Exception occured"+ex.getMessage());
        }
        // trim drops the space left after the last token. Input with no tokens gives an empty
        // string.
        return sb.toString().trim();
    }

    /**
     * Same shape as AddressAdapter's interfaces. This adapter's field and setter take
     * AddressAdapter.OnItemClickListener instead.
     */
    public interface OnItemClickListener {
        void onItemClick(int postion, View v);
    }

    public interface OnItemSizeListener {
        void onItemSize(int size);
    }
}
