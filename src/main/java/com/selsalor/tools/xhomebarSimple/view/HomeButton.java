/*
 * Draws a draggable bar whose size, color and vibration come from TrayPrefs, and turns touches on
 * it into gestures reported to one DirectionListener. All gesture logic sits in a touch listener
 * on the container. A press records the start position and time, and a second press within the
 * double-tap timeout reports DOUBLE_CLICK. A release held past the long-press timeout reports
 * LONG_CLICK, and a drag past the action distance reports one compass direction. The fields
 * startX, startY, offsetX, offsetY, pressTime, lastPressTime, active and handled carry state from
 * down to moves to up and across gestures.
 */
package com.selsalor.tools.xhomebarSimple.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.helper.DensityUtils;
import com.selsalor.tools.xhomebarSimple.helper.DistanceUtils;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;

public class HomeButton extends FrameLayout {
    private static final String TAG = HomeButton.class.getSimpleName();
    /**
     * Passed to Vibrator.vibrate(long), which takes milliseconds, so the strength setting acts as
     * a vibration length, 50 by default.
     */
    int vibrationStrength;
    boolean vibrationEnabled;
    private Context context;
    private Interpolator interpolator;
    /**
     * Both distances are pixel offsets read from dimension resources; moving past actionDistance
     * fires a swipe, and fadeDistance scales the alpha while dragging.
     */
    private int actionDistance;
    private int fadeDistance;
    /**
     * Cleared once a swipe fires and set again only on the next ACTION_DOWN, so one drag reports
     * at most one direction.
     */
    private boolean active;
    private ImageView button;
    private Drawable background;
    private int startX;
    private int startY;
    /**
     * View position minus finger raw position at press time; adding it to later raw coordinates
     * keeps the same grab point under the finger.
     */
    private float offsetX;
    private float offsetY;
    private DirectionListener listener;
    private long pressTime;
    /**
     * Starting at 0 makes the first press compare against the epoch, so it can never count as a
     * double press.
     */
    private long lastPressTime = 0;
    private long holdDuration;
    /**
     * True once the current press has been settled; release logic does nothing while it is set.
     */
    private boolean handled = false;
    private long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private long longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public HomeButton(Context context) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.x_home_button_view, this);
        this.context = context;

        button = findViewById(R.id.x_home_button);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        fadeDistance = getResources().getDimensionPixelOffset(R.dimen.x_home_button_fade_distance);
        actionDistance = getResources().getDimensionPixelOffset(R.dimen.x_home_button_action_distance);

        setClipChildren(false);
        setClickable(false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();

        // Width is the preference doubled, so the default 60 gives 120dp.
        params.width = (int) DensityUtils.dpToPx(
                TrayPrefs.getInt(context, "SIMPLE_BUTTON_WIDTH", 60) * 2
                , context);
        // Integer division halves the height preference before conversion: the default 16 gives
        // 8dp, and 15 gives 7dp.
        params.height = (int) DensityUtils.dpToPx(
                TrayPrefs.getInt(context, "SIMPLE_BUTTON_HEIGHT", 16)/2
                , context);

        button.setLayoutParams(params);

        // background
        if (!TrayPrefs.getBoolean(context, "SIMPLE_SHADOW_VISIBLE", false)) {
            background = ContextCompat.getDrawable(context, R.drawable.x_home_bar_visible);
            button.setBackground(background);
        } else {
            int color = TrayPrefs.getInt(context, "SIMPLE_BUTTON_COLOR", Color.WHITE);
            background = ContextCompat.getDrawable(context, R.drawable.x_home_bar);
            button.setBackground(background);
            // The cast needs the x_home_bar drawable to be a GradientDrawable, or a
            // ClassCastException is thrown; setColor then paints it with the chosen color.
            GradientDrawable drawable = (GradientDrawable) button.getBackground();
            drawable.setColor(color);
        }

        // vibration stuff
        vibrationStrength = TrayPrefs.getInt(context, "SIMPLE_VIBRATION_STRENGTH", 50);
        vibrationEnabled = TrayPrefs.getBoolean(context, "SIMPLE_VIBRATION_ENABLE", true);

        active = true;
        interpolator = new OvershootInterpolator();
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        active = true;
                        // Start coordinates are the view's own position at press time, not the
                        // finger's, and later move distances are measured from them.
                        startX = (int) v.getX();
                        startY = (int) v.getY();
                        offsetX = v.getX() - event.getRawX();
                        offsetY = v.getY() - event.getRawY();
                        pressTime = System.currentTimeMillis();
                        // pressTime if between doubleTapTimeout
                        if (pressTime - lastPressTime <= doubleTapTimeout) {
                            // double press
                            handled = true;
                            // With a timeout of 300, presses at 1000 and 1200 ms count as a double
                            // press, which fires right on the down event; handled is set, so the
                            // matching release reports nothing.
                            try {
                                if (vibrationEnabled) {
                                    vibrator.vibrate(vibrationStrength);
                                }
                                notifyDirection(Direction.DOUBLE_CLICK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            handled = false; //act as if the was the first click, but we don't
                            // know it yet
                        }
                        // Updated on every press, including a double press, so a third quick press
                        // counts as another double press.
                        lastPressTime = pressTime;

                        // Returning true on down is what keeps the move and up events of this
                        // gesture coming to this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!handled) {
                            // if handled, it has already happen! Don't reuse it
                            holdDuration = System.currentTimeMillis() - pressTime;
                            // A short release posts a message on the current thread's looper;
                            // after doubleTapTimeout it sets handled if nothing else has.
                            if (holdDuration <= longPressTimeout) {
                                // re-check if pressed after
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (!handled) {
                                            // that means that we are in a single press
                                            handled = true;
                                        }
                                    }
                                }.sendMessageDelayed(new Message(), doubleTapTimeout); //  wait for the double tap timeout
                            } else {
                                // that mean we hold
                                handled = true;
                                // A long press is reported only on release, after the hold has
                                // exceeded longPressTimeout, and without vibration.
                                try {
                                    notifyDirection(Direction.LONG_CLICK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    // ACTION_UP has no break, so it falls into this branch and then into the reset
                    // animation below, as ACTION_CANCEL and any other action do.
                    default:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // don't do anything if not active
                        if (!active) {
                            return false;
                        }

                        // Converts the finger's raw position into where the view's top-left corner
                        // should be.
                        int currentX = (int) (event.getRawX() + offsetX);
                        int currentY = (int) (event.getRawY() + offsetY);
                        int distance = DistanceUtils.distance(startX, startY, currentX, currentY);
                        boolean animating = distance > actionDistance;
                        // Disable button and button animation if animating
                        if (animating) {
                            // Once a swipe fires, later moves in this gesture return early and
                            // its release reports nothing more; only the next ACTION_DOWN sets
                            // active again.
                            active = false;
                            // Marking the gesture handled stops the following release from also
                            // reporting a long press.
                            handled = true;

                            if (vibrationEnabled) {
                                vibrator.vibrate(vibrationStrength);
                            }

                            // Springs the translation back to zero with an overshoot while
                            // restoring full opacity.
                            animate().translationX(0)
                                    .translationY(0)
                                    .setStartDelay(0)
                                    .setDuration(300)
                                    .setInterpolator(interpolator)
                                    .alpha(1f)
                                    .start();

                            // Now calculate direction
                            Direction direction;
                            int centerX = startX;
                            int centerY = startY;
                            // Reads the position set by the last zero-length drag animation, so
                            // the direction follows where the bar was dragged before this event.
                            int buttonX = (int) getX();
                            int buttonY = (int) getY();
                            // Subtracting 180 makes a leftward drag come out near 0. Dragged 100px
                            // left, atan2(0, -100) is 180, giving 0 and WEST. Dragged up,
                            // atan2(-100, 0) is -90, giving -270 and then 90 after wrapping, so
                            // NORTH. If the view has not moved yet, both differences are 0 and the
                            // angle wraps to 180, which is EAST.
                            float degrees = (float) Math.toDegrees(Math.atan2(buttonY - centerY, buttonX - centerX))
                                            - 180;
                            // Transform negative angles into positive angles
                            if (degrees < 0) degrees += 360;

                            // Four 90-degree sectors centered on 0, 90, 180 and 270; the exact
                            // boundaries at 45, 135 and 225 fall into the next sector clockwise.
                            if (degrees < 45 || degrees > 315) {
                                direction = Direction.WEST;
                            } else if (degrees >= 45 && degrees < 135) {
                                direction = Direction.NORTH;
                            } else if (degrees >= 135 && degrees < 225) {
                                direction = Direction.EAST;
                            } else {
                                direction = Direction.SOUTH;
                            }

                            notifyDirection(direction);
                            return false;
                        }

                        // animate if not animating
                        if (!animating) {
                            // A zero-length animation moves the bar straight to the finger. Alpha
                            // falls off linearly with distance: with fadeDistance 100, a distance
                            // of 40 gives 0.6 and a distance of 0 gives full opacity.
                            animate().x(event.getRawX() + offsetX)
                                    .y(event.getRawY() + offsetY)
                                    .setStartDelay(0)
                                    .setListener(null)
                                    .setInterpolator(null)
                                    .alpha((float) (fadeDistance - distance) / fadeDistance)
                                    .setDuration(0)
                                    .start();
                        }
                        // The view stays under the finger; only the release springs it back.
                        return false;
                }

                // reset button
                animate().translationX(0)
                        .translationY(0)
                        .setStartDelay(0)
                        .setListener(null)
                        .setInterpolator(null)
                        .setDuration(300)
                        .setInterpolator(interpolator)
                        .alpha(1f)
                        .start();
                // Returning false after the reset leaves the event unconsumed.
                return false;
            }
        };

        // Keeping the inner bar non-clickable means it does not take touches for itself, so they
        // reach this container's listener.
        button.setClickable(false);
        setOnTouchListener(touchListener);
    }//end constructor

    Vibrator vibrator;

    /**
     * Does nothing when no listener has been set.
     */
    void notifyDirection(Direction direction) {
        if (listener != null) {
            listener.onDirection(direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so children see events first; the non-clickable bar passes them back
        // up to this view's listener.
        return false;
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is turned into margins on the inner bar rather than applied to the container.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        button.setLayoutParams(params);
    }

    public interface DirectionListener {
        void onDirection(Direction direction);
    }

    /**
     * Each label equals the constant's name.
     */
    public enum Direction {
        WEST("WEST"),
        NORTH("NORTH"),
        EAST("EAST"),
        SOUTH("SOUTH"),
        CLICK("CLICK"),
        LONG_CLICK("LONG_CLICK"),
        DOUBLE_CLICK("DOUBLE_CLICK"),
        UNKNOWN("UNKNOWN");

        String label;

        Direction(String label) {
            this.label = label;
        }
    }
}
