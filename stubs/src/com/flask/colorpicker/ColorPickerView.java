// Stand-in for the colour picker library, published outside the registries reached here: only the
// wheel types that the app names. The swatch dialog of builder.ColorPickerDialogBuilder draws no wheel.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
