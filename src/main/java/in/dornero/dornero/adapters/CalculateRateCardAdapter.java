/*
 * Lists rate-card items in a ListView, each with an editable quantity, and computes a total price
 * from those quantities. quantityList runs parallel to arrayList by index. The constructor fills
 * it with 1 for each item, each row's focus listener updates it, and totalCalculate reads it. Item
 * images load through Picasso with a loading placeholder.
 */
package in.dornero.dornero.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.R;
import in.dornero.dornero.entities.RateCardInfo;

import java.util.ArrayList;

public class CalculateRateCardAdapter extends BaseAdapter {
    Context context;
    ArrayList<RateCardInfo> arrayList;
    LayoutInflater layoutInflater;
    MainActivity mainActivity;
    /**
     * Must stay as long as arrayList. It is sized once in the constructor, so items added to
     * arrayList later have no quantity entry to read.
     */
    ArrayList<Float> quantityList;


    public CalculateRateCardAdapter(Context context, ArrayList<RateCardInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        layoutInflater = LayoutInflater.from(context);
        quantityList = new ArrayList<>();

        // every item starts with a quantity of 1
        for (int k = 0; k < arrayList.size(); k++) {
            quantityList.add(k, 1f);
        }
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // A ListView needs at least one view type, even for an empty list.
        return Math.max(1, getCount());
    }

    /**
     * Each position is its own view type, so the ListView only hands back a convertView built for
     * this same row, and a quantity field is not shared between items.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = layoutInflater.inflate(R.layout.ratecards_selected, viewGroup, false);

        TextView itemName = (TextView) view.findViewById(R.id.ratecardItemName);
        TextView itemPrie = (TextView) view.findViewById(R.id.rateCardPrice);
        final EditText quantity = (EditText) view.findViewById(R.id.otp_1);
        ImageView itemImage = (ImageView) view.findViewById(R.id.ratecardItem);


        itemName.setText(arrayList.get(i).itemName);
        itemPrie.setText("\u20b9 "+arrayList.get(i).itemPrice + " per " + arrayList.get(i).itemUnit);
        // Shows the stored float, so a quantity of 1 appears as "1.0".
        quantity.setText(""+String.valueOf(quantityList.get(i)));
        Picasso.with(context.getApplicationContext())
                .load(arrayList.get(i).itemIcon)
                .placeholder(R.drawable.loading)
                .into(itemImage);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        // Runs on both gaining and losing focus, so a typed value is saved once focus moves away.
        // A field that still has focus has not been saved yet.
        quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.i("changed Focus");
               try {
                   quantityList.set(i, Float.valueOf(String.valueOf(quantity.getText())));
               }catch (Exception e){
                   // unparsable quantity counts as zero
                   quantityList.set(i, 0f);
               }
            }
        });
        return view;
    }
    /**
     * Adds itemPrice times quantity for each row. Prices 10 and 25 with quantities 2 and 1.5 give
     * 20 + 37.5 = 57.5.
     */
    public float totalCalculate(){
        float total = 0;
        Logger.i("Clicked on Calculate");
        for(int j=0;j<arrayList.size();j++) {
            // itemPrice is read through its string form, so it must print as a number or
            // Float.valueOf throws NumberFormatException.
            float temp = Float.valueOf(arrayList.get(j).itemPrice+"");
            total = total + quantityList.get(j)*temp;
        }
        Logger.i("total:"+total);
        return total;
    }
}
