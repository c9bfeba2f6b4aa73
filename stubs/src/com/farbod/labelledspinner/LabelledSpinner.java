// Stand-in for LabelledSpinner (com.farbod.labelledspinner): a vertical LinearLayout with a TextView label above a Spinner.
package com.farbod.labelledspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class LabelledSpinner extends LinearLayout {
    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    private final TextView label;
    private final Spinner spinner;

    /**
     * Custom XML attributes such as label text or entries are ignored here, whereas the
     * LabelledSpinner library reads them from attrs.
     */
    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        spinner = new Spinner(context);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabelText(int resId) {
        label.setText(resId);
    }

    public void setItemsArray(int arrayResId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Selecting the shown item again changes nothing and tells no listener, as on a device. */
    public void setSelection(int position) {
        if (spinner.getSelectedItemPosition() != position) spinner.setSelection(position);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setOnItemChosenListener(final OnItemChosenListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemChosen(LabelledSpinner.this, parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingChosen(LabelledSpinner.this, parent);
            }
        });
    }
}
