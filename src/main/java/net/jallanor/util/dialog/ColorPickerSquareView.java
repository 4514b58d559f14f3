/*
 * Paints the saturation/value plane for one hue by multiplying a vertical white-to-black gradient
 * with a horizontal white-to-hue gradient; setHue() stores the hue and triggers a redraw.
 */
package net.jallanor.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the saturation/value square for the currently set hue.
 */

public class ColorPickerSquareView extends View {
    /**
     * Saturation and value stay at 1, so HSVToColor yields the fully saturated, fully bright hue;
     * for example, hue 120 gives opaque pure green.
     */
    final float[] hsv={1f,1f,1f};
    Paint paint;
    Shader valueShader;

    public ColorPickerSquareView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    //the paint and the value gradient are only created once, the saturation gradient follows the hue
    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(paint==null){
            paint=new Paint();
            // Sized from the height at first draw, white at the top and black at the bottom.
            valueShader = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        //outer shader
        int hueMax=Color.HSVToColor(hsv);
        Shader sat=new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE, hueMax, Shader.TileMode.CLAMP);
        // Multiplying makes the top-left white, the top-right the pure hue and the bottom edge
        // black.
        Shader sv=new ComposeShader(valueShader, sat, PorterDuff.Mode.MULTIPLY);


        paint.setShader(sv);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);


    }

    void setHue(float hue){
        hsv[0]=hue;
        invalidate();
    }

}
