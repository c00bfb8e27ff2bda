/*
 * Static builders for two AlertDialogs. One is the non-cancellable start-up prompt with a
 * checkbox; the other is a delete confirmation whose OK and Cancel buttons share one listener.
 */
package com.quadetia.themestore.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.utils.Utils;

public class ActionBarUtil {

    /**
     * The start-up permission prompt. Accept stores "prompt" (ReceiverCenter waits for it) and runs
     * onAccept; quit closes the activity.
     */
    public static void setPrompt(final Activity activity, String quit, String accept, String title, String message,
            String checkboxText, CompoundButton.OnCheckedChangeListener checkListener, final Runnable onAccept) {
        // The checkbox is the dialog's custom view; checkListener sees each toggle, and its state
        // is not read here.
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(checkboxText);
        // 20dp of side padding, converted for the screen density.
        int padding = Utils.dp2px(activity, 20);
        checkBox.setPadding(padding, 0, padding, 0);
        checkBox.setOnCheckedChangeListener(checkListener);
        // Not cancellable, so back or a touch outside cannot dismiss it; the user must press
        // accept or quit.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(checkBox)
                .setCancelable(false)
                .setPositiveButton(accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously before onAccept runs, so code that onAccept
                        // starts already sees "prompt" set to true.
                        SharedPreferencesCenter.getInstance().getSharedPreferences().edit()
                                .putBoolean("prompt", true).commit();
                        onAccept.run();
                    }
                })
                .setNegativeButton(quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit stores nothing and only finishes the activity that was passed in.
                        activity.finish();
                    }
                })
                .show();
    }

    public static AlertDialog setDeleteConfirm(Context context, String title, String content,
            DialogInterface.OnClickListener l) {
        // Both buttons call l, which tells them apart by its which argument
        // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). The dialog is created but not
        // shown, so the caller must call show().
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.ok, l)
                .setNegativeButton(R.string.cancel, l)
                .create();
    }
}
