package com.bravalia.juicedefender;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private SetupDialogHost owner;

    ConfirmClickListener(SetupDialogHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Database.putBoolean(941860740, false);
        owner.main.refreshControls();
        dialog.dismiss();
        owner.main.runAospSetup();
    }
}
