/*
 * Builds an ACTION_GET_CONTENT intent for one MIME type and starts it for a result. The helper
 * keeps no state between calls.
 */
package media;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system picker for a file of the given type; the choice comes back through the
 * activity's onActivityResult under the request code.
 */
public class ImagePickerHelper {
    public ImagePickerHelper(Activity activity) {
    }

    public void startPicker(Activity activity, int requestCode, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
