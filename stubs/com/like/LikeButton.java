// Stand-in for the LikeButton library's view: a plain square, red when liked and grey when not;
// a click toggles it.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View {
    private boolean liked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(Boolean.FALSE);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setBackgroundColor(liked ? Color.RED : Color.LTGRAY);
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        return super.performClick();
    }
}
