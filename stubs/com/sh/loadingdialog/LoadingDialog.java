// Stand-in for the com.sh.loadingdialog library (not served here): a dialog showing a message.
package com.sh.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context, String message) {
        super(context);
        text = new TextView(context);
        text.setId(android.R.id.message);
        text.setPadding(48, 48, 48, 48);
        text.setText(message);
        setContentView(text);
        setCancelable(false);
    }

    public void show(String message) {
        text.setText(message);
        show();
    }
}
