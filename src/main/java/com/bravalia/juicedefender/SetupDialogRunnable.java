package com.bravalia.juicedefender;

import android.app.AlertDialog;
import android.app.ProgressDialog;

final class SetupDialogRunnable implements Runnable {
    private final ProgressDialog dialog;
    private final int mode;
    final ProgressRunnable owner;

    SetupDialogRunnable(ProgressRunnable owner, ProgressDialog dialog, int aosp) {
        this.owner = owner;
        this.dialog = dialog;
        this.mode = aosp;
    }

    @Override
    public final void run() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            App.reportError(e);
        }
        if (mode == 1) {
            new AlertDialog.Builder(owner.main).setTitle(owner.main.getString(R.string.aosphelper))
                    .setMessage(owner.main.getString(R.string.setupaospsendlog))
                    .setPositiveButton(owner.main.getString(R.string.sendlog), new EmailHelperErrorListener(this))
                    .setNegativeButton(owner.main.getString(R.string.nah), new SimpleDismissListener()).show();
        } else if (mode == 2) {
            ProgressDialog.show(owner.main, owner.main.getString(R.string.setupaospforcedtitle), owner.main.getString(R.string.setupaospreboot));
        }
        owner.main.refreshControls();
    }
}
