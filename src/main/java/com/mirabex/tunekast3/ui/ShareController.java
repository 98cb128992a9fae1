/*
 * Adds the share_menu layout to a container and shows the text to share there. The share button
 * opens a system chooser for a text/plain ACTION_SEND, and cancel removes the view. Open or closed
 * is read from whether the view still has a parent, so close is the only state change.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

/**
 * The share menu at the bottom of a screen: shares its text through the apps the user picks.
 */
public class ShareController {

    /**
     * The request code onActivityResult matches before closing; results with other codes are
     * ignored.
     */
    public static final int REQUEST_SHARE = 3001;

    private final RelativeLayout container;
    private final View view;

    public ShareController(final Activity activity, RelativeLayout container, final String text) {
        this.container = container;
        view = activity.getLayoutInflater().inflate(R.layout.share_menu, container, false);
        container.addView(view);
        ((TextView) view.findViewById(R.id.share_menu_text)).setText(text);
        view.findViewById(R.id.share_menu_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)), REQUEST_SHARE);
        });
        view.findViewById(R.id.share_menu_cancel).setOnClickListener(v -> close());
    }

    public boolean isOpen() {
        // The constructor adds the view, so a new menu starts open and stays so until close
        // removes it.
        return view.getParent() != null;
    }

    public void close() {
        container.removeView(view);
    }

    /** The menu closes once the share is done. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            // Any result code closes the menu, including a cancelled chooser.
            close();
        }
    }
}
