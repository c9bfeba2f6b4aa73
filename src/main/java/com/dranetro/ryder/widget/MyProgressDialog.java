/*
 * An AlertDialog whose content can be a caller-supplied layout resource; the two-argument
 * constructor saves the context and sets that layout, while the context-only one does neither.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

public class MyProgressDialog extends AlertDialog {

    private ImageView mProgressImage, mCenterImage;
    private TextView mProgressText;
    private Context mContext;



    public MyProgressDialog(Context context, int layout) {
        super(context);
        mContext = context;
        // CONFIGURE DIALOG
        setContentView(layout);
    }

    public MyProgressDialog(Context context) {
        super(context);
    }


}
