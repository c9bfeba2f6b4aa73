/*
 * Manual test screen for ViewNodeImage. Three nodes are added to a layout, each given the same
 * first argument to setData, and only the third is moved with setPosition(2). A button toggles the
 * layout between visible and gone.
 */
package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranetro.ryder.R;
import com.dranetro.ryder.widget.ViewNodeImage;

public class ActivityTestCore extends AppCompatActivity {
    LinearLayout linearLayout;
    Button button;
    ViewNodeImage viewNodeImage1;
    ViewNodeImage viewNodeImage2;
    ViewNodeImage viewNodeImage3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_core);
        linearLayout = (LinearLayout) findViewById(R.id.linear_layout);

        viewNodeImage1 = new ViewNodeImage(getApplicationContext());
        viewNodeImage2 = new ViewNodeImage(getApplicationContext());
        viewNodeImage3 = new ViewNodeImage(getApplicationContext());

        viewNodeImage1.setData(1, "Position one");
        viewNodeImage2.setData(1, "Position two");
        viewNodeImage3.setData(1, "Position three");
        viewNodeImage3.setPosition(2);

        linearLayout.addView(viewNodeImage1);
        linearLayout.addView(viewNodeImage2);
        linearLayout.addView(viewNodeImage3);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Counts clicks; its parity picks the next visibility.
     */
    int position = 0;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Post-increment tests the old value: the first click sees 0 and sets VISIBLE, the
            // second sees 1 and sets GONE, so the layout first hides on the second click.
            linearLayout.setVisibility(position++ % 2 == 0 ? View.VISIBLE : View.GONE);
        }
    };
}
