/*
 * Tracks the canvas editing tool chosen from a row of buttons, marks the active one with a black
 * background, and forwards the image button to the handler's pickImage. setup must run first,
 * since selectTool touches all four button fields that setup fills before it selects MOVE. getTool
 * exposes the current choice.
 */
package app.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import app.screen.Screen;
import net.jallanor.freenote.R;
import net.jallanor.freenote.view.FreeNoteView;

public class ToolMenu extends MenuBase {
    public enum ToolType {
        MOVE,
        UP,
        DOWN,
        DELETE,
    };

    /**
     * Starts at MOVE, and setup sets MOVE again.
     */
    private ToolType tool = ToolType.MOVE;
    private Screen toolHandler;
    private ImageView touchButton, upButton, downButton, deleteButton;

    /**
     * Clears all four backgrounds before painting one black, so exactly one button stays
     * highlighted whatever was chosen before.
     */
    private void selectTool(ToolType newTool) {
        touchButton.setBackgroundColor(Color.TRANSPARENT);
        upButton.setBackgroundColor(Color.TRANSPARENT);
        downButton.setBackgroundColor(Color.TRANSPARENT);
        deleteButton.setBackgroundColor(Color.TRANSPARENT);

        // ツールIDにより色を変更する
        switch(newTool) {
            case MOVE:
                touchButton.setBackgroundColor(Color.BLACK);
                break;
            case UP:
                upButton.setBackgroundColor(Color.BLACK);
                break;
            case DOWN:
                downButton.setBackgroundColor(Color.BLACK);
                break;
            case DELETE:
                deleteButton.setBackgroundColor(Color.BLACK);
                break;
        }

        this.tool = newTool;
    }

    public ToolType getTool() {
        return this.tool;
    }

    /**
     * Takes the Screen handler in addition to MenuBase.setup's arguments; the image button calls
     * pickImage and leaves the tool unchanged.
     */
    public void setup(
            Activity activity,
            View rootView,
            FreeNoteView canvas,
            Screen handler,
            MenuCallback callback)
    {
        super.setup(activity, rootView, canvas, callback);
        this.toolHandler = handler;
        // Imageボタンの設置
        ImageView imageButton = rootView.findViewById(R.id.menu_tool_image_image_view);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolHandler.pickImage();
            }
        });

        touchButton = rootView.findViewById(R.id.menu_tool_touch_image_view);
        touchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(ToolType.MOVE);
            }
        });

        upButton = rootView.findViewById(R.id.menu_tool_up_image_view);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(ToolType.UP);
            }
        });

        downButton = rootView.findViewById(R.id.menu_tool_down_image_view);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(ToolType.DOWN);
            }
        });

        deleteButton = rootView.findViewById(R.id.menu_tool_delete_image_view);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(ToolType.DELETE);
            }
        });

        // Called only after all four buttons are found, since selectTool touches each of them.
        selectTool(ToolType.MOVE);
    }
}
