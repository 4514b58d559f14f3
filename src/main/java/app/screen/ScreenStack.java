/*
 * Keeps a stack of screens for each id and drives their lifecycle and views inside one container.
 * Stacks are shared through the static instances map: forId creates one on demand, and release
 * removes it while holdCount is zero. attach must run before showCurrent, push, pop, replace or
 * clear, because they use host, container and inflater. push pauses and detaches the top screen
 * before creating the new one. pop destroys the top screen and resumes the one below, passing it
 * any pending result. replace swaps the top screen out. Input, activity results and start and stop
 * calls go only to the top screen.
 */
package app.screen;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenStack {

    /**
     * The map is not synchronized. A stack stays here until release, and a later attach can point
     * it at a new host and container.
     */
    static HashMap<Long, ScreenStack> instances = new HashMap<Long, ScreenStack>();

    /**
     * The last element is the top of the stack.
     */
    ArrayList<ScreenEntry> entries = new ArrayList<ScreenEntry>();

    private BaseScreenActivity host;

    private ViewGroup container;

    private LayoutInflater inflater;

    private long id;

    Object pendingResult;

    /**
     * Kept separately from pendingResult so that a null result can still be delivered. It is
     * cleared once pop hands the result on.
     */
    boolean hasPendingResult = false;

    /**
     * While nonzero, release and onNewIntent do nothing. setHoldCount also empties the container,
     * and reattach resets this to 0.
     */
    int holdCount = 0;

    static public ScreenStack forId(long id) {
        ScreenStack stack = instances.get(id);
        if (stack == null) {
            stack = new ScreenStack(id);
            instances.put(id, stack);
        }

        return stack;
    }

    public ScreenStack(long id) {
        this.id = id;
    }

    private ScreenEntry peekEntry() {
        ScreenEntry entry = null;
        if (entries.size() > 0) {
            entry = entries.get(entries.size() - 1);
        }
        return entry;
    }

    private void popEntry() {
        if (entries.size() > 0) {
            entries.remove(entries.size() - 1);
        }
    }

    public void setPendingResult(Object pendingResult) {
        this.pendingResult = pendingResult;
        hasPendingResult = true;
    }

    public void showCurrent() {
        ScreenEntry entry = peekEntry();
        if (entry != null) {
            View view = entry.screen.createView(inflater);
            // Screen.createView returns null by default, and the existing view is then kept.
            if (view != null) {
                container.removeAllViews();
                entry.view = view;
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.invalidate();
            }
        }
    }

    public void clear() {
        container.removeAllViews();

        // Destroys screens from the top down, pausing resumed ones first so that onDestroy sees
        // PAUSE.
        while (size() != 0) {
            Screen screen = currentScreen();
            if (screen != null) {
                if (screen.getState() == Screen.ScreenState.RESUME) {
                    screen.onPause();
                }
                screen.onDestroy();
            }

            popEntry();
        }
    }

    public int getHoldCount() {
        return holdCount;
    }

    public int size() {
        return entries.size();
    }

    public Screen currentScreen() {
        Screen screen = null;

        ScreenEntry entry = peekEntry();
        if (entry != null) {
            screen = entry.screen;
        }

        return screen;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                screen.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public boolean handleBackPress() {
        boolean handled = false;

        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                handled = screen.onBackPressed();
            }
        }

        return handled;
    }

    public void release() {
        // A held stack keeps its screens and stays registered.
        if (holdCount == 0) {
            clear();
            instances.remove(id);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                handled = screen.onTouchEvent(event);
            }
        }

        return handled;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                handled = screen.onKeyDown(keyCode, event);
            }
        }

        return handled;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                handled = screen.onKeyUp(keyCode, event);
            }
        }

        return handled;
    }

    public void onNewIntent(Intent intent) {
        // New intents are dropped while the stack is held.
        if (holdCount == 0) {
            Screen screen = currentScreen();
            if (screen != null) {
                screen.onNewIntent(intent);
            }
        }
    }

    public void pauseCurrent() {
        Screen screen = currentScreen();
        if (screen != null) {
            // The state checks here and in resumeCurrent make repeated calls harmless and avoid
            // transition warnings. A screen left in CREATE is not resumed by resumeCurrent.
            if (screen.getState() == Screen.ScreenState.RESUME) {
                screen.onPause();
            }
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                screen.onPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void resumeCurrent() {
        Screen screen = currentScreen();
        if (screen != null) {
            if (screen.getState() == Screen.ScreenState.PAUSE) {
                screen.onResume();
            }
        }
    }

    public void startCurrent() {
        Screen screen = currentScreen();
        if (screen != null) {
            screen.onStart();
        }

    }

    public void stopCurrent() {
        Screen screen = currentScreen();
        if (screen != null) {
            screen.onStop();
        }
    }

    /**
     * Pop on an empty stack only empties the container.
     */
    public void pop() {
        // 現在の画面を捨てる
        int requestCode = 0;
        ScreenEntry entry = peekEntry();
        if (entry != null) {
            Screen screen = entry.screen;
            if (screen != null) {
                if (screen.getState() == Screen.ScreenState.RESUME) {
                    screen.onPause();
                }
                screen.onDestroy();

                // Assumes the entry has a view, as push and replace always store one.
                View view = entry.view;
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    parent.removeView(view);
                }

                // The popped entry's requestCode is the code it was pushed with. It goes to the
                // new top screen with the pending result.
                requestCode = entry.requestCode;
            }
        }

        container.removeAllViews();
        Logger.debug("pop mScreenDataList.size()=" + entries.size());

        popEntry();

        // 一つ前の画面に戻る
        entry = peekEntry();
        if (entry != null) {
            // push detached this view and set it to GONE, so pop adds it back and makes it visible
            // again.
            container.addView(entry.view);
            entry.view.setVisibility(View.VISIBLE);
            entry.view.invalidate();

            // For example, a pending result x and a popped requestCode of 7 give onResult(7, x),
            // before the screen resumes.
            if (hasPendingResult) {
                entry.screen.onResult(requestCode, pendingResult);
                hasPendingResult = false;
            }

            // Rebinds the host in case the stack was attached to a new activity while this screen
            // sat below the top.
            entry.screen.setHost(host);
            entry.screen.onResume();
        }
    }

    /**
     * The new screen's view must be non-null, and the entry is stored with the given requestCode
     * for a later pop.
     */
    public void push(Screen screen, Object key, int requestCode) {
        ScreenEntry current = peekEntry();

        if (current != null) {
            if (current.screen != null) {
                // A screen already paused is not paused again, which avoids a transition warning.
                if (current.screen.getState() != Screen.ScreenState.PAUSE) {
                    current.screen.onPause();
                }
                // The old view stays in its entry, hidden and detached, so pop can show it again.
                current.view.setVisibility(View.GONE);

                ViewParent viewParent = current.view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    parent.removeView(current.view);
                }
            }
        }

        container.removeAllViews();
        Logger.debug("push mScreenDataList.size()=" + entries.size());

        // 新しい画面を生成する
        screen.setHost(host);
        // setHost on the line above runs first so that onCreate can already use getHost, as
        // GlScreen does.
        screen.onCreate(key);

        View view = screen.onCreateView(inflater);
        screen.setView(view);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.setVisibility(View.VISIBLE);
        view.invalidate();

        // スタックに加えて、そのまま画面を表示する
        ScreenEntry entry = new ScreenEntry(screen, view, requestCode);
        // Added before onResume so that currentScreen returns the new screen during onResume.
        entries.add(entry);
        screen.onResume();
    }

    /**
     * If the new screen's canGoBack is true and there is a top entry, it takes over that entry's
     * existing view and requestCode through onViewCreated. Otherwise the top entry, if any, is
     * destroyed, removed and replaced by a new one.
     */
    public void replace(Screen screen, Object key) {
        int requestCode = 0;
        // The view is reused only when the new screen allows it and there is an entry to take it
        // from.
        boolean backToSkip = screen.canGoBack() && peekEntry() != null;

        if (backToSkip) {
            ScreenEntry current = peekEntry();
            if (current != null && current.screen != null) {
                if (current.screen.getState() == Screen.ScreenState.RESUME) {
                    current.screen.onPause();
                }
                current.screen.onDestroy();
            } else {
                Logger.warn("画面の入れ替えで入れ替え前がないのはNG");
            }

            screen.setHost(host);
            screen.onCreate(key);

            // The new screen skips onCreateView, so its state goes from CREATE straight to RESUME.
            View view = current.view;
            screen.onViewCreated(inflater, view);
            screen.setView(view);
            current.view.invalidate();
            // The entry itself is kept, so its requestCode and position in the stack carry over to
            // the new screen.
            current.screen = screen;
        } else {
            ScreenEntry current = peekEntry();
            if (current != null && current.screen != null) {
                if (current.screen.getState() == Screen.ScreenState.RESUME) {
                    current.screen.onPause();
                }
                current.screen.onDestroy();
                current.screen = null;

                // The replaced entry's requestCode is carried into the new entry, so a later pop
                // still reports the original code.
                requestCode = current.requestCode;
                View view = current.view;

                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    parent.removeView(view);
                }
            }

            container.removeAllViews();
            Logger.debug("replace mScreenDataList.size()=" + entries.size());
            // On an empty stack this removes nothing, and the new screen is added with requestCode
            // 0.
            popEntry();

            screen.setHost(host);
            screen.onCreate(key);
            View view = screen.onCreateView(inflater);
            screen.setView(view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            view.setVisibility(View.VISIBLE);
            view.invalidate();

            ScreenEntry entry = new ScreenEntry(screen, view, requestCode);
            entries.add(entry);
        }
        // Runs for both branches after the new screen is in place.
        screen.onResume();
    }

    /*
     * 現在の画面のビューを再び追加し、保留数をリセットする
     */
    public void reattach() {
        // Undoes setHoldCount: the top view goes back into the container without layout
        // parameters.
        ScreenEntry current = peekEntry();
        if (current != null) {
            container.addView(current.view);
        }

        holdCount = 0;
    }

    public void setHoldCount(int count) {
        holdCount = count;
        container.removeAllViews();
    }

    /**
     * The inflater comes from the host, and screens created afterwards inflate through it.
     */
    public void attach(BaseScreenActivity host, ViewGroup container) {
        this.host = host;
        this.inflater = host.getLayoutInflater();
        this.container = container;
    }

    /**
     * Pairs a screen with the view shown for it and the requestCode given at push. A non-reusing
     * replace nulls the screen just before the entry is removed.
     */
    class ScreenEntry {
        int requestCode;
        Screen screen;
        View view;

        ScreenEntry(Screen screen, View view, int requestCode) {
            this.screen = screen;
            this.view = view;
            this.requestCode = requestCode;
        }
    }
}
