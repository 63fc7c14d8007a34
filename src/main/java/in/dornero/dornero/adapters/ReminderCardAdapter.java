/*
 * Shows one card per saved address in a RecyclerView, with a capitalised one-line address, the
 * address tag and the scrap frequency in days. getItemCount and onBindViewHolder both read
 * addressArrayList, and setreminderrefresh can replace that list. The fragment passed to the
 * constructor decides whether each card's delete button is shown. Taps on that button go to the
 * listener set through SetOnItemClickListener, along with the card's current adapter position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dornero.dornero.Logger;
import in.dornero.dornero.ManageScrapReminderFragment;
import in.dornero.dornero.R;
import in.dornero.dornero.entities.Address;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReminderCardAdapter extends RecyclerView.Adapter<ReminderCardAdapter.ReminderViewHolder>{
    private ArrayList<Address> addressArrayList;
    private ArrayList<JSONObject> reminderProperties;
    private Context context;
    private AddressAdapter.OnItemSizeListener onItemSizeListener;
    /**
     * The view holder checks this fragment when it is built; it shows the delete button only for a
     * ManageScrapReminderFragment.
     */
    private Fragment fragment;
    /**
     * Stays null until SetOnItemClickListener is called, and while it is null, delete taps do
     * nothing.
     */
    private AddressAdapter.OnItemClickListener mItemClickListener;


    public ReminderCardAdapter(@NonNull final Context context, @NonNull final ArrayList<Address> addressArrayList, @NonNull final ArrayList<JSONObject> reminderProperties, Fragment fragment){
        this.context = context;
        this.reminderProperties = reminderProperties;
        this.addressArrayList = addressArrayList;
        this.fragment = fragment;
    }

    public ReminderCardAdapter(@NonNull final Context context, @NonNull final ArrayList<Address> addressArrayList, Fragment fragment){
        this.context = context;
        this.addressArrayList = addressArrayList;
        this.fragment = fragment;
    }


    //Refresh Reminder Cards
    public void setreminderrefresh(ArrayList<Address> oldaddressArrayList){

        // This only swaps the list reference, with no notify call. Counts and bindings use the new
        // list, but cards already on screen refresh only when the adapter is next redrawn.
        this.addressArrayList = oldaddressArrayList;

    }
    @Override
    public int getItemCount() {
        return addressArrayList.size();
    }
    public void SetOnItemClickListener(final AddressAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.reminder_card, viewGroup, false);
        return new ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReminderCardAdapter.ReminderViewHolder reminderViewHolder, final int position) {
        final Address address = this.addressArrayList.get(position);
        // A null entry binds nothing, so a recycled holder keeps the text from its previous
        // position.
        if(address!=null){
            reminderViewHolder.address_street.setText(getAddressString(address));
            reminderViewHolder.address_tag.setText(address.getTag());
            // A frequency of 7 shows as " 7 days"; the leading space separates it from the label
            // next to it in the card.
            reminderViewHolder.often_selected.setText(" "+address.getScrapFrequency()+" days");
        }


    }

    /**
     * Joins street, locality and state with commas, but puts the pincode right after the state
     * with no separator. Street "12 park road", locality "salt lake", state "west bengal", pincode
     * "700091" gives "12 Park Road,salt Lake,west Bengal700091", because toCapital only splits on
     * spaces.
     */
    public String getAddressString(final Address address){
        final String s_address = address.getstreetAddress() + "," + address.getLocality() + "," + address.getState() + address.getPincode();
        Logger.d("address concat" + address.getLocality());
        return toCapital(s_address);
    }
    //Capitalize the first letter of each word
    public String toCapital(String temp_addr){
        // Splitting on single spaces makes an empty token for each extra space in a run; for
        // example, "a  b" gives "a", "", "b".
        final String[] arr = temp_addr.split(" ");

        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            // Skipping empty tokens keeps charAt(0) from failing, and it also collapses runs of
            // spaces into one. An empty or all-space input returns "".
            if (arr[i].isEmpty()) {
                continue;
            }
            // Only the first character of each word is upper-cased; the rest of the word is left
            // as it was, so "mG road" becomes "MG road".
            sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
        }

        // Removes the single trailing space added after the last word.
        return sb.toString().trim();
    }


    public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View rootView;
        public final ImageButton reminder_delete;
        public final TextView address_tag;
        public final TextView address_street;
        public final TextView radio_selected;
        public final TextView often_selected;
        public final LinearLayout radio_reminder_card;
        public final LinearLayout reminder_delete_layout;

        public ReminderViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.reminder_delete = (ImageButton) itemView.findViewById(R.id.reminder_delete);
            this.address_tag = (TextView) itemView.findViewById(R.id.address_tag);
            this.address_street = (TextView) itemView.findViewById(R.id.address_street);
            this.radio_selected = (TextView) itemView.findViewById(R.id.radio_selected);
            this.often_selected = (TextView) itemView.findViewById(R.id.often_selected);
            this.radio_reminder_card = (LinearLayout)itemView.findViewById(R.id.radio_reminder_card);
            this.reminder_delete_layout=(LinearLayout)itemView.findViewById(R.id.reminder_delete_layout);
            // Both sections are hidden on every card built by this adapter.
            radio_reminder_card.setVisibility(View.GONE);
            reminder_delete_layout.setVisibility(View.GONE);
            // The delete button is forced visible only in this fragment; elsewhere it keeps the
            // visibility set in the layout.
            if(fragment instanceof ManageScrapReminderFragment){
                reminder_delete.setVisibility(View.VISIBLE);
            }
            // The null check keeps construction from failing if the inflated layout has no
            // reminder_delete view.
            if(reminder_delete !=null){
            this.reminder_delete.setOnClickListener(this);}
        }

        @Override
        public void onClick(final View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the card is no
                // longer bound, so the listener can receive -1.
                mItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

    }
    public interface OnItemClickListener {
        void onItemClick(final int position, final View v);
    }
    public interface OnItemSizeListener {
        void onItemSize(final int size);
    }
}
