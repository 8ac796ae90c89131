package com.belbera.ismart.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belbera.ismart.R;

public class DialogUtils {

    public interface DialogListener {
        void sure();
    }

    /**
     * Shows a dialog with the given title, the view (an input box, or null for a plain question)
     * and OK/Cancel; OK calls listener.sure(). iconRes -1 shows no icon.
     */
    public static void createDialog(Context context, View view, int titleRes, int iconRes,
                                    final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setView(view)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure();
                    }
                });
        if (iconRes != -1) {
            builder.setIcon(iconRes);
        }
        builder.show();
    }
}
