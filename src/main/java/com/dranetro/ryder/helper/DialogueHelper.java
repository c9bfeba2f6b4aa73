/*
 * Builds ready-made Android dialogs for the booking screens: a spinning progress box, a booking
 * confirmation, a one-or-two seat picker, a plain message box, and confirmations with one or two
 * buttons. Each static factory creates a title-less Dialog, sets a layout, fills its views and
 * wires clicks, then returns the dialog without showing it, so the caller must call show().
 * Choices come back through NumberOfSeatsClickListener or the nested OKCancelListener, and each
 * click handler dismisses the dialog itself. Two layouts are shared between factories, with the
 * same views holding different text.
 */
package com.dranetro.ryder.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.NumberOfSeatsClickListener;

public class DialogueHelper {

    /**
     * An operatorImage of -1 keeps the layout's own centre image, and a null or empty message
     * keeps the layout's own text. Back press and outside touches cannot close it, so the caller
     * must dismiss it when the work ends.
     */
    public static Dialog getOperatorProgressDialogue(final Activity activity,
                                                     final int operatorImage, final String message) {

        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_booking_progress);

        // The pivot sits at half the view's own width and height, so the image spins in place.
        // Linear interpolation and infinite repeats give a steady full turn every 800 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800);
        dialog.findViewById(R.id.image_progress).startAnimation(rotateAnimation);

        dialog.setCancelable(false);

        if (operatorImage != -1) {
            ((ImageView) dialog.findViewById(R.id.image_center)).setImageResource(operatorImage);
        }

        if (!TextUtils.isEmpty(message)) {
            ((TextView) dialog.findViewById(R.id.text_progress)).setText(message);
        }

        return dialog;
    }

    /**
     * -1 leaves the layout's icon in place. The dialog is not cancelable, so the caller owns
     * dismissal.
     */
    public static Dialog getBookingConfirmationDialogue(Activity activity,
                                                        final int operatorImage,
                                                        final String crn) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_alert_layout);
        dialog.setCancelable(false);

        if (operatorImage != -1) {
            ((ImageView) dialog.findViewById(R.id.service_provider_icon))
                    .setImageResource(operatorImage);
        }

        // For crn "AB12", the format string receives "<font color=#e15301>AB12</font>", and
        // Html.fromHtml then colours only the reference. The text is built even for an empty crn,
        // but it is applied only when crn has content.
        String coloredCNR = "<font color=#e15301>" + crn + "</font>";
        coloredCNR = activity.getString(R.string.format_booking_crn, coloredCNR);

        if (!TextUtils.isEmpty(crn)) {
            ((TextView) dialog.findViewById(R.id.booking_id)).setText(Html.fromHtml(coloredCNR));
        }
        return dialog;
    }

    public static Dialog getNumberOfSeatsDialogue(Activity activity,
                                                  final NumberOfSeatsClickListener numberOfSeatsClickListener) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copying the current attributes and changing only width to MATCH_PARENT stretches the
        // picker across the screen and keeps the other window defaults.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setContentView(R.layout.layout_how_many_seats);
        // Back press or an outside touch closes the picker without calling the listener, so no
        // seat count is reported then.
        dialog.setCancelable(true);

        // One handler serves both rows and tells them apart by view id: only-me reports 1 seat,
        // me-plus-one reports 2, then the dialog closes. The listener is called without a null
        // check, so it must be non-null.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.holder_only_me:
                        numberOfSeatsClickListener.onNumberOfSeats(1);
                        dialog.dismiss();
                        break;
                    case R.id.holder_me_plus_one:
                        numberOfSeatsClickListener.onNumberOfSeats(2);
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.findViewById(R.id.holder_only_me).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.holder_me_plus_one).setOnClickListener(onClickListener);
        return dialog;
    }

    /**
     * Reuses the confirmation layout as a message box: the icon is hidden, the name view shows the
     * title and the booking-id view shows the body. No buttons are wired, so the user closes it by
     * back press or an outside touch.
     */
    public static Dialog simpleDialogue(Activity activity, String title, String msgBody) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_alert_layout);
        dialog.setCancelable(true);
        ((ImageView) dialog.findViewById(R.id.service_provider_icon)).setVisibility(View.GONE);

        final TextView titleTextView =
                (TextView) dialog.findViewById(R.id.service_provider_name);
        titleTextView.setText(title);

        final TextView msgTextView = (TextView) dialog.findViewById(R.id.booking_id);
        msgTextView.setText(msgBody);

        return dialog;
    }


    /**
     * A single-button version on the same layout as simpleDialogueOkCancel, with the cancel button
     * hidden. Because the dialog is not cancelable, OK is the only way out. An image of -1 hides
     * the image view; any other value is used as a drawable resource id.
     */
    public static Dialog simpleDialogueOkButton(Activity activity,
                                                final int image,
                                                String title, String message, String okButtonText,
                                                final OKCancelListener okCancelListener) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialogue_ok_cancel);
        dialog.setCancelable(false);

        if (image == -1) {
            dialog.findViewById(R.id.image).setVisibility(View.GONE);
        } else {
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
            imageView.setImageResource(image);
        }

        // Dismissing first closes the dialog even when okCancelListener is null. The callback,
        // chosen by the clicked button's id, runs afterwards.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okCancelListener != null) {
                    switch (v.getId()) {
                        case R.id.button_ok:
                            okCancelListener.onOKClick();
                            break;
                        case R.id.button_cancel:
                            okCancelListener.onCancelClick();
                            break;
                    }
                }
            }
        };

        final TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        titleTextView.setText(title);

        final TextView msgTextView = (TextView) dialog.findViewById(R.id.booking_id);
        msgTextView.setText(message);

        final Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setText(okButtonText);

        ((Button) dialog.findViewById(R.id.button_cancel)).setVisibility(View.GONE);
        // The cancel button is gone from view, so in practice only onOKClick can fire.
        dialog.findViewById(R.id.button_ok).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
        return dialog;
    }

    /**
     * The title, message and both button labels come from the arguments. The dialog is not
     * cancelable, so the user must pick OK or Cancel. A null okCancelListener makes either button
     * just close it.
     */
    public static Dialog simpleDialogueOkCancel(Activity activity,
                                                final int image,
                                                String title, String message, String okButtonText,
                                                String cancelButton,
                                                final OKCancelListener okCancelListener) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialogue_ok_cancel);
        dialog.setCancelable(false);

        if (image == -1) {
            dialog.findViewById(R.id.image).setVisibility(View.GONE);
        } else {
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
            imageView.setImageResource(image);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okCancelListener != null) {
                    switch (v.getId()) {
                        case R.id.button_ok:
                            okCancelListener.onOKClick();
                            break;
                        case R.id.button_cancel:
                            okCancelListener.onCancelClick();
                            break;
                    }
                }
            }
        };

        final TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        titleTextView.setText(title);

        final TextView msgTextView = (TextView) dialog.findViewById(R.id.booking_id);
        msgTextView.setText(message);

        final Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setText(okButtonText);

        final Button cancelButton1 = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton1.setText(cancelButton);


        dialog.findViewById(R.id.button_ok).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
        return dialog;
    }


    /**
     * Each callback runs only after the dialog has already been dismissed.
     */
    public interface OKCancelListener {
        public void onOKClick();

        public void onCancelClick();
    }
}
