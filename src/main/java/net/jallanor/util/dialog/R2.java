package net.jallanor.util.dialog;

import net.jallanor.freenote.R;

/**
 * The dialog package's resource ids, under the names its classes use.
 */
public final class R2 {
    public static final class layout {
        public static final int colorPickerDialog = R.layout.color_picker_dialog;
        public static final int webDialog = R.layout.web_dialog;
    }

    public static final class id {
        public static final int root = R.id.root;
        public static final int hueBar = R.id.hueBar;
        public static final int squareView = R.id.squareView;
        public static final int hueMarker = R.id.hueMarker;
        public static final int colorPreview = R.id.colorPreview;
        public static final int squareMarker = R.id.squareMarker;
        public static final int container = R.id.container;
        public static final int alphaBackground = R.id.alphaBackground;
        public static final int alphaMarker = R.id.alphaMarker;
        public static final int alphaSlider = R.id.alphaSlider;
        public static final int presetBlack = R.id.presetBlack;
        public static final int presetBlue = R.id.presetBlue;
        public static final int presetGreen = R.id.presetGreen;
        public static final int presetCyan = R.id.presetCyan;
        public static final int presetRed = R.id.presetRed;
        public static final int presetMagenta = R.id.presetMagenta;
        public static final int presetYellow = R.id.presetYellow;
        public static final int presetWhite = R.id.presetWhite;
        public static final int webView = R.id.webView;
    }

    public static final class dimen {
        public static final int sliderGap = R.dimen.sliderGap;
        public static final int sliderWidth = R.dimen.sliderWidth;
    }

    public static final class DialogStrings {
        public static final int webPositiveButton = R.string.web_dialog_positive;
        public static final int webNegativeButton = R.string.web_dialog_negative;
    }
}
