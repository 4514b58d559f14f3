/*
 * Start page that names the current blocker and offers the next step: refresh picks the message
 * and button label, and goOn either requests permissions or checks the storage again. Once
 * permissions are granted and storage is mounted, control passes to the host through
 * onScreenReady; otherwise the page stays and updates its text.
 */
package home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.screen.Screen;
import net.jallanor.freenote.R;
import permission.PermissionChecker;

/**
 * Start page shown while the app can't go on: it says why, and its button asks for the missing
 * permissions or, once the storage is ready, hands on to the host.
 */
public class ListPage extends Screen {
    /**
     * BaseScreenActivity.firstRequestCode, the code MainActivity.onRequestPermissionsResult
     * answers.
     */
    private static final int PERMISSION_REQUEST_CODE = 65280;

    private TextView messageView;
    private Button nextButton;

    private void refresh() {
        // With permissions granted, the only blocker left is storage, so the retry label is shown.
        if (!new PermissionChecker(getHost()).isGranted()) {
            messageView.setText(R.string.list_page_permission_msg);
            nextButton.setText(R.string.list_page_permission_button);
        } else {
            messageView.setText(R.string.list_page_storage_msg);
            nextButton.setText(R.string.list_page_retry_button);
        }
    }

    private void goOn() {
        if (!new PermissionChecker(getHost()).isGranted()) {
            getHost().requestPermissions(PermissionChecker.PERMISSIONS, PERMISSION_REQUEST_CODE);
            // Returns at once, because the answer to the request arrives later through the host.
            return;
        }
        // Null arguments select the primary external storage and require MEDIA_MOUNTED; a 0 from
        // check means that state holds.
        StatusChecker status = new StatusChecker(getHost(), null, null);
        if (status.check(status.getState()) == 0) {
            getHost().onScreenReady();
        } else {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        super.onCreateView(inflater);
        View layout = inflater.inflate(R.layout.list_page, null);
        messageView = layout.findViewById(R.id.list_page_message);
        nextButton = layout.findViewById(R.id.list_page_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOn();
            }
        });
        refresh();
        return layout;
    }
}
