/*
 * An ArrayAdapter listing taxi offers. Each row shows an operator logo and button label, a car
 * image, the operator and taxi names, an ETA, a fare, a surge label and a collapsible details
 * panel. Taps on the row holder, the book-now button and the details button are passed by position
 * to an optional ItemDetailsClickListener. A row tap also toggles that row's details panel, and
 * the adapter-wide fields mDetailsView and mOpenItem keep at most one panel open.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.EnumTaxiOperator;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.util.List;

public class AdapterOperatorList extends ArrayAdapter<DataOperator> {


    private static final String TAG = "RYA:AdOperatorList";
    private List<DataOperator> mDataOperators;
    private Context mContext;
    /**
     * Optional listener: each callback below checks it for null, so taps without a listener only
     * toggle details.
     */
    private ItemDetailsClickListener mItemDetailsClickListener;
    /**
     * The details panel opened most recently through a row tap, hidden again before another row's
     * panel is shown.
     */
    private View mDetailsView;

    /**
     * Position whose details panel is open, or -1 when none is.
     */
    private int mOpenItem = -1;

    public AdapterOperatorList(Context context, int resource, List<DataOperator> dataOperators) {
        super(context, resource, dataOperators);
        mContext = context;
        mDataOperators = dataOperators;
    }

    public void setOnItemClickListener(ItemDetailsClickListener itemDetailsClickListener) {
        mItemDetailsClickListener = itemDetailsClickListener;
    }

    @Override
    public int getCount() {
        return mDataOperators.size();
    }

    @Override
    public DataOperator getItem(int position) {
        return mDataOperators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataOperators.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_operator_list, parent, false);
        }

        final View retView = convertView;

        // Every bind starts with the panel hidden, so a recycled row doesn't show the panel of the
        // item it held before.
        retView.findViewById(R.id.details_holder).setVisibility(View.GONE);

        DataOperator dataOperator = mDataOperators.get(pos);
        // The operator name decides the logo and the button label in updateOperatorViews; a null
        // anywhere in this chain throws.
        String operator = dataOperator.getOperatorProductType().getOperator().getName();
        ImageView imageViewOperatorLogo = (ImageView) retView.findViewById(R.id.image_operator);
        TextView submitButton = (TextView) retView.findViewById(R.id.button_book_now);

        updateOperatorViews(operator, imageViewOperatorLogo, submitButton);


        String carType = dataOperator.getCarType();
        Log.d(TAG, "CarType " + carType);
        ImageView carImage = (ImageView) retView.findViewById(R.id.image_cab);
        carImage.setImageResource(Util.getCarTypeImage(carType));

        TextView operatorName = (TextView) retView.findViewById(R.id.text_operator);
        operatorName.setText(dataOperator.getOperator());


        TextView carTypeName = (TextView) retView.findViewById(R.id.text_cab_type);

        carTypeName.setText(dataOperator.getTaxiName());

        // A duration of zero or less shows "--"; otherwise the duration is cast to int and
        // formatted with format_minutes.
        if (dataOperator.getDuration() <= 0) {
            TextView etaTime = (TextView) retView.findViewById(R.id.text_eta_time);
            etaTime.setText("--");
        } else {
            TextView etaTime = (TextView) retView.findViewById(R.id.text_eta_time);
            etaTime.setText(mContext.getString(R.string.format_minutes, (int) dataOperator.getDuration()));
        }

        TextView costTime = (TextView) retView.findViewById(R.id.text_cost);
        // The fare is also cast to int before it is formatted with format_rupees.
        costTime.setText(mContext.getString(R.string.format_rupees, (int) dataOperator.getFare()));

        // Only the first extra fare is checked. A kind of "surge", in any letter case, shows that
        // fare's name, and any other kind shows no_surge. An empty array or a null kind throws
        // inside the try, is only logged, and leaves the surge text unset.
        if (dataOperator.getExtraFares() != null) {
            try {
                DataOperator.ExtraFares extraFares = dataOperator.getExtraFares()[0];
                if (extraFares.getKind().equalsIgnoreCase("surge")) {
                    TextView surgePrice = (TextView) retView.findViewById(R.id.text_surge_price);
                    surgePrice.setText(extraFares.getName());
                } else {
                    TextView surgePrice = (TextView) retView.findViewById(R.id.text_surge_price);
                    surgePrice.setText(R.string.no_surge);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception ", e);
            }
        } else {
            TextView surgePrice = (TextView) retView.findViewById(R.id.text_surge_price);
            surgePrice.setText(R.string.no_surge);
        }


        // One listener per bind captures pos and retView and dispatches on the id of the tapped
        // view.
        View.OnClickListener onItemCLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_book_now:
                        if (mItemDetailsClickListener != null) {
                            mItemDetailsClickListener.onBookNowClick(pos);
                        }
                        break;

                    case R.id.button_details:
                        if (mItemDetailsClickListener != null) {
                            mItemDetailsClickListener.onDetailsClick(pos);
                        }
                        break;

                    case R.id.list_item_holder:

                        if (mItemDetailsClickListener != null) {
                            mItemDetailsClickListener.onItemClick(pos);
                        }

                        Log.d(TAG, " details button click " + mDetailsView);

                        // Hiding the previously opened panel first keeps at most one panel visible
                        // across rows.
                        if (mDetailsView != null) {
                            mDetailsView.setVisibility(View.GONE);
                        }

                        Log.d(TAG, " details button click " + retView.findViewById(R.id.details_holder));

                        mDetailsView = retView.findViewById(R.id.details_holder);

                        // Toggle the details of the tapped item
                        if (mOpenItem == pos) {
                            // For example, with nothing open, tapping row 2 shows its panel and
                            // sets mOpenItem to 2. Tapping row 2 again hides it and resets
                            // mOpenItem to -1. Tapping row 5 while row 2 is open hides row 2's
                            // panel through mDetailsView, shows row 5's and sets mOpenItem to 5.
                            mDetailsView.setVisibility(View.GONE);
                            mOpenItem = -1;
                        } else {
                            mDetailsView.setVisibility(View.VISIBLE);
                            mOpenItem = pos;
                        }

                        break;
                }
            }
        };

        retView.findViewById(R.id.list_item_holder).setOnClickListener(onItemCLickListener);
        retView.findViewById(R.id.button_book_now).setOnClickListener(onItemCLickListener);
        retView.findViewById(R.id.button_details).setOnClickListener(onItemCLickListener);

        return retView;
    }

    /**
     * Compares the operator name against the two EnumTaxiOperator entries, ignoring case. Those
     * two get a fixed logo and the book_in_app_caps label; any other operator gets book_now_caps
     * and a logo from Util.getOperatorLogo. A null operator throws on the first comparison.
     */
    private void updateOperatorViews(String operator, ImageView imageViewOperatorLogo, TextView submitButton) {

        Log.d(TAG, "Operator " + operator);

        if (operator.equalsIgnoreCase(EnumTaxiOperator.UBER.getOperator())) {
            imageViewOperatorLogo.setImageResource(R.drawable.logo_uber);
            submitButton.setText(R.string.book_in_app_caps);
        } else if (operator.equalsIgnoreCase(EnumTaxiOperator.MERU.getOperator())) {
            imageViewOperatorLogo.setImageResource(R.drawable.logo_meru);
            submitButton.setText(R.string.book_in_app_caps);
        } else {
            submitButton.setText(R.string.book_now_caps);
            imageViewOperatorLogo.setImageResource(Util.getOperatorLogo(operator));
        }

    }


    /**
     * Every callback receives the adapter position of the row that was tapped.
     */
    public interface ItemDetailsClickListener {

        void onItemClick(int pos);

        void onDetailsClick(int pos);

        void onBookNowClick(int pos);
    }
}
