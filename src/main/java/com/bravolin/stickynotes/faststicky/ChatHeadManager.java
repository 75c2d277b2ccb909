/*
 * Shows a caller's view as a chat head in an overlay window at the top-left, offset by the margin,
 * and moves it with drags. The touch listener turns a gesture into a tap or a drag depending on
 * whether the finger goes past the touch slop. The first drag move adds a non-touchable delete
 * mark window at the bottom centre. On release, a drop near the mark removes both windows and
 * calls onClosed; any other release removes the mark and reports the final offset. margin is
 * shared by the head's start position and the mark's distance from the bottom.
 */
package com.bravolin.stickynotes.faststicky;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a view as a chat head in an overlay window. The head can be dragged; while it is dragged
 * a delete mark shows at the bottom of the screen, and letting go on the mark closes the head. A
 * tap without a drag goes to the view's click listener.
 */
public class ChatHeadManager {

    public static class ViewParams {
        /** Distance in pixels of the head from the top left corner, and of the mark from the bottom. */
        public int margin;
    }

    private final Context context;
    private final ChatHeadListener listener;
    private final WindowManager windowManager;
    /**
     * System touch slop in pixels: finger travel below this counts as a tap, not a drag.
     */
    private final int touchSlop;
    /**
     * 64 dp in pixels, for example 128 at density 2; used for the mark's size and for the drop
     * test.
     */
    private final int markSize;
    /**
     * 0 until setDeleteIcon is called, so it must be set before the first drag to show an icon.
     */
    private int deleteIcon;
    private int margin;
    private View chatHead;
    private ImageView deleteMark;

    public ChatHeadManager(Context context, ChatHeadListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        markSize = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setDeleteIcon(int resId) {
        deleteIcon = resId;
    }

    public void addChatHead(View view, ViewParams params) {
        // Stored for the delete mark and the drop test, which run later.
        margin = params.margin;
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind; only touches on the
        // head's own area come here.
        final WindowManager.LayoutParams lp = windowParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = margin;
        lp.y = margin;
        view.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state belongs to this listener, so each head added gets its own.
            float downX, downY;
            int startX, startY;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // These deltas are worked out before the switch, from the last DOWN point; they
                // mean something only for MOVE and UP.
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window position at touch-down; a drag places the head at this point
                        // plus the finger's delta.
                        startX = lp.x;
                        startY = lp.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The drag starts once the finger passes the slop. With a slop of 8, a
                        // move of (6,6) gives hypot ≈ 8.49, so the drag begins and the mark
                        // appears.
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            showDeleteMark();
                        }
                        if (dragging) {
                            lp.x = startX + dx;
                            lp.y = startY + dy;
                            // Moves the overlay window itself; the view inside it does not move.
                            windowManager.updateViewLayout(v, lp);
                            listener.onPositionChanged(true, dx, dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            // A gesture that never passed the slop is a tap, passed on to the
                            // view's click handling.
                            v.performClick();
                        } else if (isOverDeleteMark(event.getRawX(), event.getRawY())) {
                            // The windows are removed before the listener is told, so onClosed
                            // runs with no head or mark on screen.
                            release();
                            listener.onClosed();
                        } else {
                            hideDeleteMark();
                            listener.onPositionChanged(false, dx, dy);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel hides the mark but leaves the head where it was dragged, with
                        // no final onPositionChanged.
                        hideDeleteMark();
                        break;
                }
                // Consuming DOWN is what lets this listener get the MOVE and UP events of the same
                // gesture.
                return true;
            }
        });
        windowManager.addView(view, lp);
        chatHead = view;
    }

    /**
     * A second call finds chatHead null and removes nothing more.
     */
    public void release() {
        hideDeleteMark();
        if (chatHead != null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
    }

    private WindowManager.LayoutParams windowParams(int size, int flags) {
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The same size is used for width and height, so WRAP_CONTENT wraps both and markSize
        // gives a square.
        return new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
    }

    private void showDeleteMark() {
        // Called on every drag move until the mark exists, so only the first call adds a window.
        if (deleteMark != null) {
            return;
        }
        deleteMark = new ImageView(context);
        deleteMark.setImageResource(deleteIcon);
        deleteMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        WindowManager.LayoutParams lp = windowParams(markSize,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.y = margin;
        windowManager.addView(deleteMark, lp);
    }

    private void hideDeleteMark() {
        if (deleteMark != null) {
            windowManager.removeView(deleteMark);
            deleteMark = null;
        }
    }

    /**
     * The mark stands centred at the bottom of the screen; a drop within one mark size of its centre counts.
     */
    private boolean isOverDeleteMark(float rawX, float rawY) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080×1920 display, margin 32 and markSize 128 give a centre of (540, 1824). A
        // drop at (600, 1780) is 60 and 44 away, both within 128, so it counts.
        float centerX = metrics.widthPixels / 2f;
        float centerY = metrics.heightPixels - margin - markSize / 2f;
        return Math.abs(rawX - centerX) <= markSize && Math.abs(rawY - centerY) <= markSize;
    }
}
