/*
 * Builds an update prompt dialog from ConfigData without showing it. create passes straight
 * through to buildDialog, which sets up a transparent, untitled, animated window. It wires the
 * caller's listener to the Ok button and wires Cancel to dismiss the dialog and close the
 * activity. Title and body fall back to string resources when the config's texts are empty, and a
 * forced update makes the dialog not cancelable. Building also records the current time in
 * preferences.
 */
package com.bravolin.stickynotes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.model.ConfigData;
import com.bravolin.stickynotes.util.PrefUtils;

/**
 * Builds the update prompt. The Cancel handler reaches the dialog through a final local, so
 * nothing keeps the dialog or its activity once it is gone.
 */
public class UpdateDialog {

    private static Dialog buildDialog(final Context context, ConfigData updateModel, View.OnClickListener onClickListener) {
        final Dialog updateDialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, or Android throws.
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.setContentView(R.layout.dialog_update);

        Button btnOk = updateDialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(onClickListener);

        TextView tvContent = updateDialog.findViewById(R.id.tv_content);

        final TextView tvTitle = updateDialog.findViewById(R.id.tvTitle);

        TextView tvCancel = updateDialog.findViewById(R.id.btnCancel);

        // With a forced update, the back key and outside touches cannot close the dialog, leaving
        // only Ok or Cancel, and Cancel ends the activity.
        if (updateModel.isForceUpdateApp()) {
            updateDialog.setCancelable(false);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also finishes the context, which therefore must be a MainActivity, or the
                // cast throws ClassCastException.
                updateDialog.dismiss();
                ((MainActivity) context).finish();
            }
        });

        tvTitle.setText(updateModel.getUpdateTitle().equalsIgnoreCase("")
                ? context.getString(R.string.new_update_available)
                : updateModel.getUpdateTitle());

        // With no description, the message resource is formatted with the update title.
        tvContent.setText(updateModel.getUpdateDescription().equalsIgnoreCase("")
                ? String.format(context.getString(R.string.message_update), updateModel.getUpdateTitle())
                : updateModel.getUpdateDescription());

        // The time is stored when the dialog is built, whether or not it is ever shown.
        PrefUtils.putLong(context, "lastUpdateAdShowTime", System.currentTimeMillis());
        return updateDialog;
    }

    public static Dialog create(Context context, ConfigData updateModel, View.OnClickListener onClickListener) {
        return buildDialog(context, updateModel, onClickListener);
    }
}
