/*
 * Stand-in for ViewBadger's BadgeView (no registry serves it): a small coloured label laid over
 * the top right corner of a target view. show() wraps the target in a frame that holds both.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private final View mTarget;
    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        mBackground.setCornerRadius(8);
        mBackground.setColor(0xFFCC0000);
        setBackground(mBackground);
        setTextColor(0xFFFFFFFF);
        setTextSize(10);
        setPadding(8, 2, 8, 2);
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void show() {
        // This stub wraps the target on first show(); ViewBadger wraps it in the constructor.
        if (getParent() == null) {
            ViewParent parent = mTarget.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                int index = group.indexOfChild(mTarget);
                ViewGroup.LayoutParams params = mTarget.getLayoutParams();
                group.removeView(mTarget);
                FrameLayout frame = new FrameLayout(getContext());
                frame.addView(mTarget);
                frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                group.addView(frame, index, params);
                // This stub adds 64 pixels of right padding to the target; ViewBadger leaves that
                // padding unchanged.
                mTarget.setPadding(mTarget.getPaddingLeft(), mTarget.getPaddingTop(),
                        mTarget.getPaddingRight() + 64, mTarget.getPaddingBottom());
            }
        }
        setVisibility(VISIBLE);
    }
}
