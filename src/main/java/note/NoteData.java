/*
 * A plain holder with public mutable fields. The two image lists start empty, while penFile and
 * brushFile stay null until assigned.
 */
package note;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A saved note's files: the pen and brush layer PNGs and each image with its bounds, in drawing
 * order. imageFiles and imageBounds are parallel lists.
 */
public class NoteData {
	public String penFile;
	public String brushFile;
	public ArrayList<String> imageFiles = new ArrayList<String>();
	public ArrayList<Rect> imageBounds = new ArrayList<Rect>();
}
