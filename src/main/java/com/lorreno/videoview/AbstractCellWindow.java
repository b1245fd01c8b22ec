/*
 * Turns raw touches on a video cell into gesture hooks for subclasses. onTouchEvent first shows
 * every event to onCellTouch, then to a ScaleGestureDetector, and to a GestureDetector only while
 * no pinch runs. A drag's start and end are tracked in shared flags that the listeners set and
 * onTouchEvent clears. The cell also owns its border, its rect in an AbsoluteLayout, and its
 * player, and forwards events to its video view.
 */
package com.lorreno.videoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

/**
 * Base of a video view cell: its id and position, player, selection border and rect, and the
 * gesture recognition (tap, double tap, long press, drag, fling, pinch) that calls the hooks.
 */
public abstract class AbstractCellWindow extends FrameLayout implements CellWindow {
    /**
     * winID is set only within the package, while winPos has a public setter.
     */
    private int winID;
    private int winPos;
    private CellPlayer player;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    /**
     * Copy of the ACTION_DOWN event, the start point for the direction worked out at release.
     */
    private MotionEvent down;
    /**
     * scrolling runs from a drag's first onScroll until UP or CANCEL; translating records whether
     * onTranslateBegin took that drag; flung records whether a fling was handled, which suppresses
     * the drag-end hook.
     */
    private boolean scrolling, translating, flung;
    /**
     * Product of the scale factors since the pinch began: factors 1.2 and then 0.9 give 1.08, so
     * the pinch ends as ZoomIn.
     */
    private float zoom = 1f;

    public AbstractCellWindow(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Copied because the platform recycles the event after dispatch. Resetting the
                // flags here starts each gesture clean.
                down = MotionEvent.obtain(e);
                scrolling = false;
                translating = false;
                flung = false;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Comes only after the double-tap timeout, so a double tap never also fires
                // onCellClick.
                onCellClick(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDoubleClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Only the first scroll of a drag chooses its mode: a pan if onTranslateBegin
                // accepts it, otherwise a slip, whose direction may be null for a move under 10
                // px.
                if (!scrolling) {
                    scrolling = true;
                    translating = onTranslateBegin();
                    if (!translating) {
                        onSlipBegin(direction(e1, e2));
                    }
                }
                // Later scroll events reach onCellMove only during a pan.
                return translating && onCellMove(e2.getX(), e2.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                Direction d = direction(e1, e2);
                // onFlingPtz runs only when onCellFling returns false, and onFlingEnd follows
                // either way. A fling during a pan, or one too short for a direction, is ignored.
                if (!translating && d != null) {
                    flung = onCellFling(e1, e2, vx, vy, d) || onFlingPtz(d);
                    onFlingEnd(d);
                }
                return flung;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // Reset for each pinch, so one pinch's scale never carries into the next.
                zoom = 1f;
                onZoomBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom *= d.getScaleFactor();
                onZooming(d.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                // A net scale of exactly 1 counts as ZoomIn.
                onZoomEnd(zoom >= 1f ? ZoomType.ZoomIn : ZoomType.ZoomOut);
            }
        });
    }

    /** Points the cells' drawables at the platform's add icons. */
    public static void initResources() {
        ResourceIds.DrawableIds.small_add = android.R.drawable.ic_input_add;
        ResourceIds.DrawableIds.video_icon_h_add = android.R.drawable.ic_menu_add;
    }

    /** The direction from a to b, or null for a move too short to tell. */
    static Direction direction(MotionEvent a, MotionEvent b) {
        // Screen y grows downward, so a negative dy means Up. Mostly vertical (dx 30, dy -100)
        // gives Up; flat (dx -50, dy 10) gives Left; in between (dx 40, dy -30) gives Right_up.
        if (a == null || b == null) return null;
        float dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        // Under 10 px on both axes gives null.
        if (Math.abs(dx) < 10 && Math.abs(dy) < 10) return null;
        if (Math.abs(dy) > 2 * Math.abs(dx)) return dy < 0 ? Direction.Up : Direction.Down;
        boolean flat = Math.abs(dx) > 2 * Math.abs(dy);
        if (dx < 0) return flat ? Direction.Left : dy < 0 ? Direction.Left_up : Direction.Left_down;
        return flat ? Direction.Right : dy < 0 ? Direction.Right_up : Direction.Right_down;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        onCellTouch(e);
        // The scaler always sees events so it can notice a second finger. The gesture detector is
        // skipped mid-pinch, so a pinch yields no scroll or fling.
        scaler.onTouchEvent(e);
        if (!scaler.isInProgress()) {
            gestures.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        // The gesture detector has no scroll-end callback, so a drag is ended here: a pan goes to
        // onTranslateEnd, and a slip that was not flung goes to onCellMoveEnd2 with zero
        // velocities.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            Direction d = direction(down, e);
            if (translating) {
                onTranslateEnd(d);
            } else if (!flung) {
                onCellMoveEnd2(down, e, 0, 0, d, false);
            }
            scrolling = false;
            translating = false;
        }
        // Always consuming keeps the rest of the gesture coming to this cell.
        return true;
    }

    @Override
    public int getWinID() {
        return winID;
    }

    void setWinID(int winID) {
        this.winID = winID;
    }

    @Override
    public int getWinPos() {
        return winPos;
    }

    public void setWinPos(int winPos) {
        this.winPos = winPos;
    }

    /** The manager's selection shows as the border; isSelected stays the view's own selected state. */
    void select(boolean selected) {
        setWindowBorder(selected ? ColorConstants.SELECTED_BORDER : ColorConstants.NORMAL_BORDER);
    }

    @Override
    public void setWindowBorder(String color) {
        // A new drawable each time, with a 2 px stroke. If the color string fails to parse, a
        // drawable without a stroke still replaces the old border.
        GradientDrawable gd = new GradientDrawable();
        try {
            gd.setStroke(2, Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        setForeground(gd);
    }

    @Override
    public void setWindowRect(Rect rect) {
        // Places the cell by the rect's left and top as absolute coordinates inside its parent
        // layout.
        setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
    }

    @Override
    public CellPlayer getPlayer() {
        return player;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public void setPlayer(CellPlayer p) {
        player = p;
        // Clearing the player with null sends no event.
        if (p != null) {
            onPlayerAttached(p);
        }
    }

    /** A player was put into this cell. */
    public void onPlayerAttached(CellPlayer p) {
        sendEvent(new CellMessage(EventID.ADD_CAMERA_SUCCESS, getWinID()));
    }

    public void sendEvent(BaseEvent event) {
        // Without a video view the event is dropped.
        if (getVideoView() != null) {
            getVideoView().sendEvent(event);
        }
    }

    public void sendEvents(EventID[] ids) {
        for (EventID id : ids) {
            // One CellMessage per id, in array order, each tagged with this cell's id.
            sendEvent(new CellMessage(id, getWinID()));
        }
    }

    /** Handles an event meant for this cell; true when it did. */
    public boolean handleEvent(BaseEvent event) {
        // The base handles nothing; subclasses override this to claim events.
        return false;
    }

    /** A double tap on an unzoomed cell maximizes it, or puts the layout back. */
    public boolean onDoubleClick() {
        // Only an LCVideoView parent reacts, but the double tap is reported as handled either way.
        if (getVideoView() instanceof LCVideoView) {
            ((LCVideoView) getVideoView()).maximizeOrResume();
        }
        return true;
    }

    public boolean onFlingEnd(Direction direction) {
        // The fling listener ignores this result; the base does nothing.
        return false;
    }

    /** Puts the cell back to unselected with a normal border. */
    public void reset() {
        // Only the border is reset; the player and the play state are left alone.
        select(false);
    }

    public abstract CellVideoView getVideoView();

    public abstract PlayerSource getPlayerSource();

    public abstract Object getPlayWindow();

    public abstract PlayState getPlayState();

    public abstract boolean isRecording();

    public abstract boolean isSoundOpened();

    public abstract boolean isTalkEnabled();

    public abstract boolean isEPTZOpened2();

    public abstract boolean isPTZOpened2();

    public abstract int playAudio();

    public abstract void stopAudio();

    public abstract void stop2();

    public abstract void release();

    public abstract boolean onCellTouch(MotionEvent m);

    public abstract void onCellClick(MotionEvent e);

    public abstract void onLongClick();

    public abstract boolean onTranslateBegin();

    public abstract boolean onCellMove(float x, float y);

    public abstract boolean onTranslateEnd(Direction direction);

    public abstract boolean onSlipBegin(Direction direction);

    public abstract boolean onCellMoveEnd2(MotionEvent e1, MotionEvent e2, float vx, float vy, Direction direction,
                                           boolean b);

    public abstract boolean onCellFling(MotionEvent e1, MotionEvent e2, float vx, float vy, Direction direction);

    public abstract boolean onFlingPtz(Direction direction);

    public abstract void onZoomBegin();

    public abstract void onZooming(float scaleFactor);

    public abstract void onZoomEnd(ZoomType type);
}
