/*
 * Root layout of the comment input popup that passes on two kinds of events. While its popup is
 * showing, touches it intercepts go to the popup's outside-touch check. A back key press seen
 * before the input method is replayed to the hosting activity's onKeyDown.
 */
package com.renrario.watching.page.pic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EventRelativeLayout extends RelativeLayout {

    private InputPopup popup;

    public EventRelativeLayout(Context context) {
        super(context);
    }

    public EventRelativeLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public EventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopup(InputPopup popup) {
        this.popup = popup;
    }

    /**
     * The popup's result is ignored and the default interception result is returned, so touches
     * still reach child views even when the popup dismisses itself.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(popup!=null){
            if(popup.isShowing()){
                popup.handleTouchOutside(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        final KeyEvent.DispatcherState state;
        // Only a back key in an activity context is handled: a first down with no repeat starts
        // tracking, and a matching uncanceled up calls the activity's onKeyDown; the event then
        // continues through normal pre-input-method dispatch.
        if(activity!=null&&event.getKeyCode() == KeyEvent.KEYCODE_BACK&&(state=getKeyDispatcherState()) !=null){
            if(event.getAction() == MotionEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0){
                state.startTracking(event,this);
            }else if(event.getAction() == MotionEvent.ACTION_UP
                    && !event.isCanceled()
                    && state.isTracking(event)){
                activity.onKeyDown(event.getKeyCode(),event);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }


}
