/*
 * Builds a Snackbar and decorates its message TextView with a sized icon and padding through
 * chained setters that return this wrapper; show then displays it.
 */
package com.valneren.bibleapp.view;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.valneren.malayalees.en.R;

/**
 * Wraps the design library's Snackbar (a final class) to add an icon left of its text.
 */
public class SnackBarView {

    private final Snackbar mSnackbar;

    private SnackBarView(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    public static SnackBarView make(View view, CharSequence text, int duration) {
        return new SnackBarView(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public SnackBarView setIconLeft(@DrawableRes int drawableRes, float sizeDp) {
        Drawable icon = ContextCompat.getDrawable(getView().getContext(), drawableRes);
        // A drawable that cannot be loaded leaves icon null, which clears any left drawable on the
        // text.
        if (icon != null) {
            int size = dpToPx(sizeDp);
            // setCompoundDrawables draws nothing without bounds, so the icon gets a square of
            // sizeDp converted to pixels.
            icon.setBounds(0, 0, size, size);
        }
        getTextView().setCompoundDrawables(icon, null, null, null);
        return this;
    }

    public SnackBarView setIconPadding(int paddingDp) {
        getTextView().setCompoundDrawablePadding(dpToPx(paddingDp));
        return this;
    }

    public void show() {
        mSnackbar.show();
    }

    private TextView getTextView() {
        // Finds the message view by the design library's snackbar_text id inside the Snackbar
        // layout.
        return (TextView) getView().findViewById(R.id.snackbar_text);
    }

    private int dpToPx(float dp) {
        // Rounds dp times density, so 24 dp at density 2.0 gives 48 px.
        return Math.round(dp * getView().getResources().getDisplayMetrics().density);
    }
}
