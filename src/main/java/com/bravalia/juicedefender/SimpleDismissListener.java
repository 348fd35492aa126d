package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class SimpleDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
