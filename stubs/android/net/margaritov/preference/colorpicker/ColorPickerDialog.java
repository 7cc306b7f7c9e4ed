// Stand-in for the colour picker library, which no registry serves: a dialog of colour swatches;
// tapping one picks that colour, tells the listener and closes the dialog.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Only these five fixed colours can be chosen, unlike the library's dialog, which lets the
     * user pick any colour from a hue and saturation panel.
     */
    private static final String[] SWATCHES = {"#33B5E5", "#AA66CC", "#99CC00", "#FFBB33", "#FF4444"};

    private int color;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;
        setTitle("Pick a colour");
        LinearLayout layout = new LinearLayout(context);
        for (final String swatch : SWATCHES) {
            Button button = new Button(context);
            button.setText(swatch);
            button.setBackgroundColor(Color.parseColor(swatch));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = Color.parseColor(swatch);
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                    dismiss();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
