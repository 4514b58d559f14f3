package net.jallanor.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.jallanor.freenote.R;

/**
 * Modal HSV color picker with a hue bar, a saturation/value square, an optional alpha slider and
 * eight preset swatches. The chosen color goes to the callback when OK is pressed.
 */
public class ColorPickerDialog {

    /**
     * onCancel fires for the cancel button and also for a cancel by back key or touch outside.
     */
    public interface ColorPickerCallback{
        void onCancel(ColorPickerDialog dialog);
        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    private final boolean alphaEnabled;
    /** Callback to notify when a selection has been made */
    final ColorPickerCallback callback;

    /** The dialog actually doing all the layouting and showing */
    final AlertDialog dialog;

    /** The layouted root view (where all the other widgets and containers stand) */
    final FrameLayout root;

    /** The container where the hue bar is drawn
     * Needed to draw the sliders */
    final View hueBar;
    /** The S/V plane. Drawn with 2 composed
     * gradients */
    final ColorPickerSquareView squareView;
    /** The arrow visible in the hue container showing the corresponding
     * "position" in the hue bar. Needed to get the x/y position */
    final ImageView hueMarker;
    final View colorPreview;
    final ImageView squareMarker;

    /** The alpha slider bar (used to move the slider marker around) */
    final ImageView alphaSlider;

    /** The alpha-marker arrow */
    final ImageView alphaMarker;

    final RelativeLayout container;
    final View alphaBackground;
    /**
     * Alpha is in 0..255, and is 255 whenever alpha editing is disabled.
     */
    int alpha;
    /**
     * Hue is 0..360; saturation and value are 0..1. Alpha is kept separately.
     */
    final float[] hsv=new float[3];

    private Context context;

    /** Constructs a new ColorPickerDialog with alpha disabled */
    public ColorPickerDialog(Context context, int initColor, ColorPickerCallback callback){
        this(context, initColor, false, callback);
    }

    /** Constructs a new ColorPickerDialog and sets alpha either enabled or disabled
     * @param alphaEnabled enables editing of the alpha channel if true */
    public ColorPickerDialog(Context context, int initColor, boolean alphaEnabled, ColorPickerCallback callback){
        this.context=context;
        this.alphaEnabled=alphaEnabled;
        this.callback=callback;

        //makes the color fully opaque
        if(!alphaEnabled)
            initColor=initColor|0xFF000000;

        Color.colorToHSV(initColor, hsv);
        alpha=Color.alpha(initColor);


        //the view that holds it all together
        View view=LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);

        root=view.findViewById(R.id.root);
        hueBar=view.findViewById(R.id.hueBar);
        squareView=view.findViewById(R.id.squareView);
        hueMarker=view.findViewById(R.id.hueMarker);
        colorPreview=view.findViewById(R.id.colorPreview);
        squareMarker=view.findViewById(R.id.squareMarker);
        container=view.findViewById(R.id.container);
        alphaBackground=view.findViewById(R.id.alphaBackground);
        alphaMarker=view.findViewById(R.id.alphaMarker);
        alphaSlider=view.findViewById(R.id.alphaSlider);

        // With alpha disabled these views are GONE, and the layout listener below gives their
        // width and gap to the square.
        alphaBackground.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
        alphaMarker.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
        alphaSlider.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);

        // Markers are not placed here, because the views have no size until the layout callback
        // below runs.
        squareView.setHue(getHue());
        colorPreview.setBackgroundColor(initColor);

        //hue listeners
        hueBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only down, move and up change the hue. Other actions are not consumed.
                if(event.getAction()!=MotionEvent.ACTION_MOVE
                        &&event.getAction()!=MotionEvent.ACTION_DOWN
                        &&event.getAction()!=MotionEvent.ACTION_UP){

                    return false;
                }
                //touches outside the bar are clamped to its ends
                float y=event.getY();
                if(y<0)
                    y=0;
                if(y>hueBar.getMeasuredHeight())
                    y=hueBar.getMeasuredHeight()-0.001f; //float rounding issues

                //y=0 means 360 hue
                float hue=360f-(360f/hueBar.getMeasuredHeight())*y;
                if(hue==360f)
                    hue=0;
                setHue(hue);
                // setHue must run first, because the square, the marker, the preview and the alpha
                // gradient all read the new hsv.
                squareView.setHue(getHue());
                updateHueMarker();
                colorPreview.setBackgroundColor(getColor());
                updateAlphaBackground();

                return true;
            }
        });

        if(alphaEnabled){
            alphaSlider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getAction()!=MotionEvent.ACTION_MOVE
                            &&event.getAction()!=MotionEvent.ACTION_DOWN
                            &&event.getAction()!=MotionEvent.ACTION_UP){

                        return false;
                    }
                    float y=event.getY();
                    if(y<0){
                        y=0;
                    }
                    if(y>alphaSlider.getMeasuredHeight())
                        y=alphaSlider.getMeasuredHeight()-0.001f; //float rounding issues


                    //y=0 means full alpha
                    int newAlpha=Math.round(255f-(255f/alphaSlider.getMeasuredHeight())*y);

                    setAlpha(newAlpha);
                    updateAlphaMarker();

                    //the combined color
                    colorPreview.setBackgroundColor((newAlpha << 24) | getColor()&0x00ffffff);

                    return true;
                }
            });
        }

        //saturation/value listener
        squareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()!=MotionEvent.ACTION_MOVE
                        &&event.getAction()!=MotionEvent.ACTION_DOWN
                        &&event.getAction()!=MotionEvent.ACTION_UP){

                    return false;
                }
                float x=event.getX();
                float y=event.getY();
                if(x<0)
                    x=0;
                // Unlike the bars, the square clamps to its full size, so saturation reaches
                // exactly 1 and value exactly 0.
                if(x>squareView.getMeasuredWidth())
                    x=squareView.getMeasuredWidth();
                if(y<0)
                    y=0;
                if(y>squareView.getMeasuredHeight())
                    y=squareView.getMeasuredHeight();

                // On a 300 px square, x=150 gives saturation 0.5 and y=75 gives value 0.75. The
                // top edge is full value.
                setSaturation(1f/squareView.getMeasuredWidth()*x);
                setValue(1f-(1f/squareView.getMeasuredHeight())*y);

                updateSquareMarker();
                colorPreview.setBackgroundColor(getColor());
                updateAlphaBackground();

                return true;
            }
        });

        //init the dialog
        dialog=new AlertDialog.Builder(context)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports getColor(), which includes alpha. Alpha is 255 when alpha
                        // editing is disabled.
                        if(callback!=null)
                            callback.onColorSelected(ColorPickerDialog.this, getColor());
                    }
                })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback!=null)
                            callback.onCancel(ColorPickerDialog.this);
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(callback!=null)
                            callback.onCancel(ColorPickerDialog.this);
                    }
                })
            .create();

        // Zero spacing lets the custom view fill the dialog without the default inset.
        dialog.setView(view, 0, 0, 0, 0);

        //once the root view has been laid out, size the S/V square to the remaining width,
        //then place the markers after the square itself has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    int rootWidth=root.getWidth();
                    float paddingLeft=container.getPaddingLeft();
                    float paddingRight=container.getPaddingRight();
                    float sliderGap=context.getResources().getDimension(R.dimen.sliderGap); //distance from view to left/right border
                    float sliderWidth=context.getResources().getDimension(R.dimen.sliderWidth);

                    float rightSliderGap=context.getResources().getDimension(R.dimen.sliderGap); //distance from slider to right/left border
                    float sliderWidthAlpha=context.getResources().getDimension(R.dimen.sliderWidth);

                    //calculate the square
                    float squareWidth=rootWidth-paddingLeft-paddingRight-sliderGap-sliderWidth;
                    int markerWidth=0;
                    int barWidth=0;
                    if(alphaEnabled){
                        squareWidth=squareWidth-rightSliderGap-sliderWidthAlpha;

                        markerWidth=alphaMarker.getWidth();
                        barWidth=alphaSlider.getWidth();
                    }
                    else{
                        markerWidth=hueMarker.getWidth();
                        barWidth=hueBar.getWidth();
                    }
                    // This is integer division before widening to float, so widths 30 and 20 give
                    // 5. It is half the marker's overhang, kept free so the marker fits at the
                    // right edge.
                    float markerOverhang=(markerWidth-barWidth)/2; //marker is too "fat" (arrow)
                    squareWidth=squareWidth-markerOverhang;


                    //set the desired new square size (apply)
                    ViewGroup.LayoutParams lp=squareView.getLayoutParams();
                    // The cast drops any fraction of a pixel.
                    lp.width=(int)(squareWidth); //already scaled for density
                    squareView.setLayoutParams(lp);


                    //and then do another viewtree callback after this layout has actually been drawed
                    squareView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            updateSquareMarker();
                            updateHueMarker();
                            if(alphaEnabled){
                                updateAlphaMarker();
                                updateAlphaBackground();
                            }
                            // Runs once. Later marker moves come from the touch handlers and
                            // setColor.
                            squareView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    // Self-removal stops the square being resized on every later layout pass,
                    // which would also stack another inner listener each time.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this); //self-remove


                }
            });

        //some default colors
        int[] ids=new int[]{R.id.presetBlack, R.id.presetBlue, R.id.presetGreen, R.id.presetCyan, R.id.presetRed, R.id.presetMagenta, R.id.presetYellow, R.id.presetWhite};
        // Must stay index-aligned with ids. Each swatch carries its color as its tag.
        int[] colors=new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE};
        for(int i=0; i<ids.length; i++){
            ImageView swatch=view.findViewById(ids[i]);
            swatch.setTag(colors[i]);

            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The presets are opaque, so with alpha enabled, picking one also resets alpha
                    // to 255.
                    setColor((Integer)view.getTag());
                }
            });
        }
    }

    /*
     * Gets-/Sets HSV Values of dialog
     *
     */

    /** Gets the currently selected alpha */
    private float getAlpha(){
        // Widened to float so updateAlphaMarker divides in floating point.
        return alpha;
    }

    /** Gets the currently selected color, including the selected alpha */
    private int getColor(){
        //cuts off alpha, then adds the set alpha
        // Example: alpha 128 with opaque red 0xFFFF0000 gives 0x80FF0000.
        return alpha << 24 | (Color.HSVToColor(hsv) & 0x00ffffff);
    }

    /** Gets the currently selected hue (between 0 and 360) */
    private float getHue(){
        return hsv[0];
    }

    /** Gets the currently selected saturation (between 0 and 1) */
    private float getSaturation(){
        return hsv[1];
    }

    /** Gets the currently selected value (also called brightness; between 0 and 1) */
    private float getValue(){
        return hsv[2];
    }

    /** Set the hue, saturation and value of the dialog to represent the supplied color */
    private void setColor(int color){
        if(!alphaEnabled)
            color=color|0xFF000000;

        // Grays such as the black and white presets get hue 0, which puts the hue marker at the
        // top.
        Color.colorToHSV(color, hsv);

        alpha=Color.alpha(color);

        squareView.setHue(getHue());
        colorPreview.setBackgroundColor(color);
        updateSquareMarker();
        updateHueMarker();

        if(alphaEnabled){
            updateAlphaMarker();
            updateAlphaBackground();
        }
    }

    /** Sets the alpha value to be used with the color. Range [0,255] (with 255 being a=100%) */
    private void setAlpha(int alpha){
        // Not clamped; callers must pass 0..255. The alpha touch handler ensures this by clamping
        // y.
        this.alpha=alpha;
    }

    /** Sets the hue (0-360) */
    private void setHue(float hue){
        // Not wrapped or clamped. The hue touch handler already folds 360 to 0.
        hsv[0]=hue;
    }

    /** Sets the saturation (0-1) */
    private void setSaturation(float sat){
        hsv[1]=sat;
    }
    /** Sets the value (brightness) (0-1) */
    private void setValue(float val){
        hsv[2]=val;
    }

    /*
     * Misc internal methods for dialog-drawing updates
     *
     */
    /** Call when the current color/alpha has changed
     * to update the background gradient of the alpha pane */
    private void updateAlphaBackground(){
        // Built from hsv without alpha: the opaque current color at the top fades to transparent
        // at the bottom, matching y=0 as full alpha.
        alphaBackground.setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.HSVToColor(hsv), Color.TRANSPARENT}));
    }

    /** Update the alpha slider to reflect the currently selected
     * color
     */
    protected void updateAlphaMarker(){
        final float sliderHeight=alphaSlider.getMeasuredHeight();
        // Inverse of the alpha touch mapping. On a 200 px slider, alpha 255 gives y=0 and alpha 0
        // gives y=200.
        float y=sliderHeight-((getAlpha()*sliderHeight)/255);

        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)alphaMarker.getLayoutParams();
        // Centers the marker over the slider. Margins are relative to the container's content
        // area, hence the padding is subtracted.
        lp.leftMargin=alphaSlider.getLeft()-(alphaMarker.getWidth()-alphaSlider.getWidth())/2-container.getPaddingLeft();
        lp.topMargin=(int)(alphaSlider.getTop()+y-Math.floor(alphaMarker.getMeasuredHeight()/2)-container.getPaddingTop());


        alphaMarker.setLayoutParams(lp);
    }


    /** Updates the hue slider to reflect the currently selected
     * color's hue
     */
    protected void updateHueMarker(){
        final float sliderHeight=hueBar.getMeasuredHeight();
        // Inverse of the hue touch mapping: hue 270 on a 360 px bar gives y=90.
        float y=sliderHeight-((getHue()*sliderHeight)/360);
        // Hue 0 would land at the bottom. It goes to the top instead, matching the touch handler,
        // where y=0 means 360 and wraps to 0.
        y=(y==sliderHeight) ? 0 : y;


        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)hueMarker.getLayoutParams();
        lp.leftMargin=hueBar.getLeft()-(hueMarker.getWidth()-hueBar.getWidth())/2-container.getPaddingLeft();
        lp.topMargin=(int)(hueBar.getTop()+y-Math.floor(hueMarker.getMeasuredHeight()/2)-container.getPaddingTop());

        hueMarker.setLayoutParams(lp);
    }
    protected void updateSquareMarker(){
        // Inverse of the square touch mapping: saturation runs left to right, and value runs from
        // 1 at the top to 0 at the bottom.
        final float x=getSaturation()*squareView.getMeasuredWidth();
        final float inverseVal=1-getValue();
        final float y=inverseVal*squareView.getMeasuredHeight();

        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)squareMarker.getLayoutParams();
        lp.leftMargin=(int)(squareView.getLeft()+x-Math.floor(squareMarker.getMeasuredWidth()/2)-container.getPaddingLeft());
        lp.topMargin=(int)(squareView.getTop()+y-Math.floor(squareMarker.getMeasuredHeight()/2)-container.getPaddingTop());

        squareMarker.setLayoutParams(lp);
    }

    /** Shows the dialog to the user */
    public void show(){
        dialog.show();
    }



}
