// Stand-in for material-dialogs' ColorChooserDialog (com.afollestad:material-dialogs), not the real
// library: the served builds need the old support libraries. A small colour picker dialog on androidx
// with only the members the app calls: a grid of colours, a tap hands the colour to the activity.
package com.afollestad.materialdialogs.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ColorChooserDialog extends DialogFragment {

    public interface ColorCallback {
        void onColorSelection(ColorChooserDialog dialog, int selectedColor);
    }

    public static final String TAG = "[MD_COLOR_CHOOSER]";
    /**
     * A fixed, flat list of twenty colours with no shade levels and no custom colour input; the
     * library's chooser shows a primary palette whose colours open sub-shades.
     */
    public static final int[] COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000};

    public static class Builder {
        public final int title;
        public int preselect;

        public Builder(Context context, int title) {
            this.title = title;
        }

        public Builder preselect(int color) {
            preselect = color;
            return this;
        }

        // Replaces a chooser still showing, then shows the new one.
        public ColorChooserDialog show(FragmentActivity activity) {
            Fragment existing = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (existing != null) {
                ((DialogFragment) existing).dismiss();
            }
            ColorChooserDialog dialog = new ColorChooserDialog();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("preselect", preselect);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), TAG);
            return dialog;
        }
    }

    public GridLayout grid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        grid = new GridLayout(getActivity());
        grid.setColumnCount(5);
        for (int color : COLORS) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            if (color == getArguments().getInt("preselect")) {
                swatch.setStroke(size / 8, Color.WHITE);
            }
            View view = new View(getActivity());
            view.setBackground(swatch);
            view.setOnClickListener(new SwatchClickListener(color));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(view, params);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("title"))
                .setView(grid).setNegativeButton(android.R.string.cancel, null).create();
    }

    public class SwatchClickListener implements View.OnClickListener {
        public final int color;

        public SwatchClickListener(int color) {
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            ((ColorCallback) getActivity()).onColorSelection(ColorChooserDialog.this, color);
        }
    }
}
