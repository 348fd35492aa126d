package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    private SetupDialogHost owner;

    CancelListener(SetupDialogHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Database.putBoolean(941860740, false);
        owner.main.refreshControls();
        dialog.dismiss();
    }
}
