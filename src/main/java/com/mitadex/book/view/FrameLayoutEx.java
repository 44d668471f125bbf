/*
 * A FrameLayout that can swallow a gesture while a modal element, reported by a
 * ModalTouchListener, is active. A down event outside the modal area is intercepted, so children
 * never see that gesture and this view's onTouchEvent handles it instead. Without a controller,
 * every method falls back to the normal FrameLayout behaviour.
 */
package com.mitadex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Intercepts touches that start outside an active modal area and consumes them.
 */
public class FrameLayoutEx extends FrameLayout {
    private static final String TAG = "FrameLayoutEx";
    private ModalTouchListener modalController;

    public FrameLayoutEx(Context context) {
        super(context);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorPageModalController(ModalTouchListener controller) {
        modalController = controller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (modalController != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are screen-relative, so isPointInside must test against the
                // modal's on-screen bounds.
                if (modalController.isModalActive() && !modalController.isPointInside((int)ev.getRawX(), (int)ev.getRawY())) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (modalController != null) {
            // With a controller set, every up event is consumed and reported through
            // onTouchReleased. A down event is consumed only while the modal is active. Returning
            // false on down means no further events of that gesture arrive here.
            boolean consume = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    consume = true;
                    modalController.onTouchReleased();
                    break;
                case MotionEvent.ACTION_DOWN: {
                    consume = modalController.isModalActive();
                    break;
                }
            }
            return consume;
        }
        return super.onTouchEvent(ev);
    }
}
