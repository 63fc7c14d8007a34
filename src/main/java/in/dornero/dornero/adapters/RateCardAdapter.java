/*
 * Shows rate-card items in a RecyclerView with a selection mark on each row. The selected rows are
 * posList, a list of adapter positions that callers maintain through Enterpositions,
 * deletePosition and setList. Binding draws the selected image for rows whose position is in
 * posList and the unselected image otherwise. Clicks go to one listener held in a static field, so
 * the most recently set listener serves every instance. clear and addAll empty or replace the data
 * and notify the RecyclerView.
 */
package in.dornero.dornero.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dornero.dornero.Logger;
import in.dornero.dornero.R;
import in.dornero.dornero.entities.RateCardInfo;

import java.util.ArrayList;
import java.util.List;

public class RateCardAdapter extends RecyclerView.Adapter<RateCardAdapter.RateCardViewHolder>{
    Context context;
    private ArrayList<RateCardInfo> ratecardList;
    /**
     * Static so the static view holder can reach it. Setting it on any instance changes it for all
     * instances.
     */
    public static OnItemClickListener mItemClickListener;

    /**
     * Holds positions, not items: after the list is replaced, the same numbers mark whatever items
     * now sit at those positions.
     */
    List<Integer> posList = new ArrayList<>();

    public RateCardAdapter(Context context, ArrayList<RateCardInfo> ratecardList){
        this.ratecardList = ratecardList;
        this.context = context;
    }



    /**
     * Duplicates are allowed, so a position added twice needs two deletePosition calls before it
     * is unmarked.
     */
    public void Enterpositions(int pos)
    {
        posList.add(pos);
    }

    /**
     * Returns the live list, so a caller's changes to it affect the next bind.
     */
    public List getPositions()
    {
        return posList;
    }

    public void deletePosition(int pos)
    {
        // Removes the position value, not the entry at that index.
        posList.remove(Integer.valueOf(pos));
    }

    /**
     * Keeps the caller's list as posList. Elements that are not Integers fail with a
     * ClassCastException when rows are bound.
     */
    public void setList(List posList)
    {
        this.posList = posList;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (ratecardList==null)?0:ratecardList.size();
    }


    @Override
    public void onBindViewHolder(RateCardViewHolder holder, int position) {
        RateCardInfo ci = ratecardList.get(position);

            // Set to 1 by the loop below when this position appears in posList.
            int already = 0;
            holder.ItemName.setText(ci.itemName);
            // Price 12 with unit kg shows "Rs12/kg".
            holder.ItemRate.setText("Rs" + ci.itemPrice + "/" + ci.itemUnit);
            Picasso.with(context.getApplicationContext())
                    .load(ci.itemIcon)
                    .placeholder(R.drawable.loading)
                    .into(holder.ItemIcon);



            // mark the item as selected if its position is in posList
            for (int i = 0, l = posList.size(); i < l; i++) {
                int y = posList.get(i);
                if (position == y) {
                    holder.select_img.setImageResource(R.drawable.selected_rate_3x);
                    already = 1;

                }
            }
            // Only unselected rows clear the background set by a click. With posList [1, 4], row 4
            // gets the selected image, while row 2 gets the unselected image and no background.
            if (already == 0) {
                holder.select_img.setImageResource(R.drawable.unselected_rate);
                holder.select_img.setBackgroundResource(0);

            }
    }

    @Override
    public RateCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_card_list,parent,false);
        return new RateCardViewHolder(itemView);
    }
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
        RateCardAdapter.mItemClickListener = mItemClickListener;
    }



    public interface OnItemClickListener{
        void onItemClick(int position,View v);
    }

    public static class RateCardViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        protected ImageView ItemIcon;
        protected TextView ItemName;
        protected TextView ItemRate;
        protected ImageView select_img;

        public RateCardViewHolder( View rateCardView) {
            super(rateCardView);

            ItemIcon = (ImageView) rateCardView.findViewById(R.id.ratecardItem);
            ItemName = (TextView) rateCardView.findViewById(R.id.ratecardItemName);
            ItemRate = (TextView) rateCardView.findViewById(R.id.ratecardItemPrice);
            select_img = (ImageView) rateCardView.findViewById(R.id.select_img);

            // The whole row is the click target.
            rateCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sets the selected image as background right away. onBindViewHolder sets the src image
            // from posList and clears this background on rows that are not selected.
            if(mItemClickListener!=null){
                mItemClickListener.onItemClick(getAdapterPosition(),v);
                select_img.setBackgroundResource(R.drawable.selected_rate_3x);
            }
        }
    }
    /**
     * Empties the list in place, so a list the caller passed in is emptied too.
     */
    public void clear(){
        if(ratecardList != null){
            ratecardList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list is only logged and ignored, so emptying the adapter is done through clear.
     */
    public void addAll(ArrayList<RateCardInfo> productList){
        if(productList.size()!=0){
            Logger.i("current list: "+ this.ratecardList + "\narg list: "+productList.size());
            // Replaces the current items with the caller's list itself rather than appending to
            // them.
            this.ratecardList = productList;
            notifyDataSetChanged();

        }else{
            Logger.d("wtf");
        }
    }
}
