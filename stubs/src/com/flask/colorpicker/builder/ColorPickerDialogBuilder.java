// Stand-in for the colour picker library, published outside the registries reached here: a dialog
// of colour swatches, a row of greys and three rows of hues, each row as long as the density.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 10;
    private OnColorSelectedListener onColorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    /**
     * The wheel type is ignored here, unlike the library, where it picks how the wheel is drawn.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(2, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, final ColorPickerClickListener listener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * Builds a grid of swatches where the library shows a colour wheel; density here sets the
     * column count, so the default 10 gives 40 swatches.
     */
    public AlertDialog build() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(density);
        int size = (int) (22 * context.getResources().getDisplayMetrics().density);
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < density; column++) {
                final int color = row == 0
                        ? Color.HSVToColor(new float[]{0, 0, 1f - (float) column / (density - 1)})
                        : Color.HSVToColor(new float[]{360f * column / density, row == 1 ? 0.4f : 1f, row == 3 ? 0.5f : 1f});
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedColor = color;
                        if (onColorSelectedListener != null) {
                            onColorSelectedListener.onColorSelected(color);
                        }
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(2, 2, 2, 2);
                grid.addView(swatch, params);
            }
        }
        builder.setView(grid);
        return builder.create();
    }
}
