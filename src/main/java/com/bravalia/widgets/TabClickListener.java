/*
 * Click handler that selects whichever of the host's tab boxes was clicked.
 */
package com.bravalia.widgets;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

    private TabHost host;

    TabClickListener(TabHost host) {
        this.host = host;
    }

    public final void onClick(View v) {
        // Scans only the first tabCount boxes, so a view matching none of them selects nothing.
        for(int i = 0; i < host.tabCount; i++) {
            if(v.equals(host.tabBoxes[i])) host.selectTab(i);
        }
    }
}
