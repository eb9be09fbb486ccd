/*
 * Touches and inspects a laid-out screen in window coordinates. tap sends a real down and up pair
 * of MotionEvents to the root view at a view's centre. It then checks whether the view was
 * pressed, so a view covered by another one fails the tap. faults walks the view tree and reports
 * views that are shown but have no size, have their centre off the window, or are clickable but
 * covered at their centre. Both rely on hit, which searches children from last to first as touch
 * dispatch does.
 */
package testsupport;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A screen as the user sees and touches it (for tests that run with native graphics on a phone
 * size): touches go to the window at a view's centre, and the views that the user would miss
 * (no size, off the screen, or under another view) are listed.
 */
public final class Screen {
    private Screen() {
    }

    /** Touches the view's centre as a finger does; fails when the touch doesn't reach it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at (40,100) in the window, sized 200 by 60, gets its touch at (140,130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for the tap timeout lets a view inside a scrolling container set
        // its pressed state, which it would otherwise delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        // A non-clickable view never turns pressed, so it counts as reached.
        boolean reached = view.isPressed() || !view.isClickable();
        // The up event keeps the down event's time so that both form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the view posts on the up event.
        shadowOf(Looper.getMainLooper()).idle();
        if (!reached) {
            // Only on failure, the point is searched again to name the view that took the touch.
            View top = hit(root, (int) x, (int) y);
            throw new AssertionError("a touch at the centre of " + name(view) + " doesn't reach it"
                    + (top == null ? "" : " (" + name(top) + " lies there)"));
        }
    }

    /** The shown views that the user can't see or touch whole: no size, off the window, or covered at their centre. */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        collect(root, root, faults);
        return faults;
    }

    private static void collect(View root, View view, List<String> faults) {
        if (!view.isShown()) return;
        // Clickable views, images with a drawable, and texts with text or a hint count as content;
        // empty containers are not checked.
        boolean content = view.isClickable() || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null);
        // Only content views with an id are checked, so each fault can be named by its id.
        if (content && view.getId() != View.NO_ID) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // A zero-size view is reported and not checked further, since its centre means
            // nothing.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name(view) + " is " + view.getWidth() + " x " + view.getHeight() + " px");
            } else if (!scrolls(view) && (at[0] + view.getWidth() / 2 < 0 || at[0] + view.getWidth() / 2 > root.getWidth()
                    || at[1] + view.getHeight() / 2 < 0 || at[1] + view.getHeight() / 2 > root.getHeight())) {
                faults.add(name(view) + " lies off the screen at " + at[0] + "," + at[1]);
            } else if (view.isClickable() && !scrolls(view)) {
                // The view is covered only when the view hit at its centre is neither inside it
                // nor one of its ancestors.
                View top = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                if (top != null && !isWithin(top, view) && !isWithin(view, top)) {
                    faults.add(name(view) + " is covered by " + name(top));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(root, group.getChildAt(i), faults);
        }
    }

    /** The topmost shown clickable view at a point of the window, as touch dispatch picks it. */
    private static View hit(View view, int x, int y) {
        if (!view.isShown()) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        // A point outside this view cannot hit it or any of its children.
        if (!rect.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The last child is drawn on top, so it is tried first, matching dispatch order.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        // A non-clickable view that contains the point returns null, so the search continues in
        // earlier siblings and then the parent.
        return view.isClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        // The walk stops when a parent is not a View, that is at the top of the hierarchy.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) return true;
        }
        return false;
    }

    private static boolean scrolls(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View p = (View) v.getParent();
            // Any scrolling ancestor, not just the direct parent, makes the view reachable by
            // scrolling.
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || p instanceof android.support.v4.widget.NestedScrollView || p instanceof android.support.v4.view.ViewPager
                    || p instanceof android.support.v7.widget.RecyclerView) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        // Gives names such as "Button btnLogin", or just the class name when the view has no id.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }
}
