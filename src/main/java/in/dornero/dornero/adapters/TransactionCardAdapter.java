/*
 * Shows one card per pickup transaction in a RecyclerView, with pickup time, id, status text and
 * amount. Known status strings pick the status colour and icon. Tapping a card builds an
 * AllDetailsFragment from that transaction and hands it to MainActivity.switchFragment. The
 * MainActivity is read from DorneroApplication's current activity on each bind. setTransactions
 * replaces the backing list and redraws every card, and a null list counts as empty.
 */
package in.dornero.dornero.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dornero.dornero.AllDetailsFragment;
import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.R;
import in.dornero.dornero.entities.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;

public class TransactionCardAdapter extends RecyclerView.Adapter<TransactionCardAdapter.TransactionCardViewHolder> {
    ArrayList<Transaction> transactions;
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds the details fragment most recently opened from any card.
     */
    AllDetailsFragment allDetailsFragment;
    /**
     * Reassigned on every bind; each click listener reads this field when it fires, so it uses
     * whichever activity the latest bind stored.
     */
    MainActivity mainActivity;



    public TransactionCardAdapter(Context context, ArrayList<Transaction> transactions){
        this.transactions = transactions;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

    }

    public void setTransactions(ArrayList<Transaction> transactions){

        // The list reference is stored, not copied, so later changes the caller makes to it show
        // up on the next bind.
        this.transactions = transactions;

        notifyDataSetChanged();
        this.notifyDataSetChanged();
    }
    public class TransactionCardViewHolder extends RecyclerView.ViewHolder{
        TextView pickupTime;
        TextView pickupId;
        TextView pickupStatus;
        TextView pickupAmount;
        ImageView status_small_img_2;
        LinearLayout transactionCardView;
        public TransactionCardViewHolder(View itemView){
            super(itemView);
            pickupTime = (TextView) itemView.findViewById(R.id.pickup_time);
            pickupId = (TextView) itemView.findViewById(R.id.pickup_id);
            pickupStatus = (TextView) itemView.findViewById(R.id.pickup_status);
            pickupAmount = (TextView) itemView.findViewById(R.id.pickup_amount);
            status_small_img_2 = (ImageView) itemView.findViewById(R.id.status_small_img_2);
            transactionCardView = (LinearLayout) itemView.findViewById(R.id.transaction_card);

        }
    }

    @Override
    public TransactionCardViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_card, parent, false);
        return new TransactionCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TransactionCardViewHolder viewHolder, int position) {
        final Transaction transaction = transactions.get(position);
        // The cast requires the app's current activity to be a MainActivity whenever a card is
        // bound.
        mainActivity= (MainActivity) DorneroApplication.getInstance().getCurrentActivity();

        JSONObject temp = transaction.getCustomerToVendor();
        int tempvalue = 0;
        if (temp != null) {
            try {
                tempvalue = temp.getInt("value");
            } catch (Exception ignored) {
            }
        }


                // Formats as month abbreviation, two-digit day, comma, four-digit year, then
                // 12-hour time with an AM/PM marker. The quoted ',' is written as a plain comma.
                SimpleDateFormat pt = new SimpleDateFormat("MMM dd',' yyyy, hh:mm a");

                // The time is always shown in India time, whatever the device's time zone is.
                pt.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                // DateFormat.format(Object) accepts a Date or a Number (epoch milliseconds); any
                // other type throws IllegalArgumentException.
                final String formattedDate = pt.format(transaction.getPickupTime());

                viewHolder.pickupTime.setText(formattedDate.toString());
                viewHolder.pickupId.setText(transaction.getPickupId());
                viewHolder.pickupStatus.setText(transaction.getStatusMessage());
                viewHolder.pickupAmount.setText(transaction.getAmount().toString());

                // Status checks are exact, case-sensitive matches. "Pending" and "Under Process"
                // share the same colour and icon. Any other status leaves the colour and icon from
                // the holder's previous binding.
                if(transaction.getStatusMessage().equals("Pending")){
                    viewHolder.pickupStatus.setTextColor(Color.parseColor("#b89c1c"));
                    viewHolder.status_small_img_2.setImageDrawable(context.getResources().getDrawable(R.drawable.status_pending2));
                }
                if(transaction.getStatusMessage().equals("Cancelled")){
                    viewHolder.pickupStatus.setTextColor(Color.parseColor("#f94444"));
                    viewHolder.status_small_img_2.setImageDrawable(context.getResources().getDrawable(R.drawable.status_cancel));

                }
                if(transaction.getStatusMessage().equals("Completed")){
                    viewHolder.pickupStatus.setTextColor(Color.parseColor("#03844a"));
                    viewHolder.status_small_img_2.setImageDrawable(context.getResources().getDrawable(R.drawable.status_successful2));


                }
                if(transaction.getStatusMessage().equals("Under Process")){
                    viewHolder.pickupStatus.setTextColor(Color.parseColor("#b89c1c"));
                    viewHolder.status_small_img_2.setImageDrawable(context.getResources().getDrawable(R.drawable.status_pending2));

                }



                viewHolder.transactionCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The formatted date and amount string are captured at bind time, so the
                        // details screen shows the same text as the card.
                        allDetailsFragment = AllDetailsFragment.newInstance(transaction.getStatusMessage(),formattedDate.toString(), transaction.getAmount().toString(),transaction.getPickupId(),transaction.getJTemp(),transaction.getCancelselected());
                        mainActivity.switchFragment(allDetailsFragment);
                    }
                });

            }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items are inserted or removed.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list gives zero cards instead of a NullPointerException.
        return (transactions == null) ? 0: transactions.size();
    }
}
