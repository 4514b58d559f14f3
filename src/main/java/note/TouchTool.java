/*
 * Three callbacks of the same shape: a point count with separate x and y arrays.
 */
package note;

/**
 * A drawing tool fed with the touch points of one gesture; true means the event was used.
 */
public interface TouchTool {
	boolean onDown(int count, float[] xs, float[] ys);

	boolean onMove(int count, float[] xs, float[] ys);

	boolean onUp(int count, float[] xs, float[] ys);
}
