/*
 * Draws the letters given by setLetters in equal rows over the view's height, with the chosen one
 * in blue. onTouchEvent maps the touch's y to a row and reports each newly touched letter to the
 * listener. On release or cancel it reports that no letter is chosen. Every event moves or clears
 * the highlight and redraws.
 */
package com.alrara.qier.module.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index letters, top to bottom; touching one reports it until the touch ends.
 */
public class SideBar extends View {

    public interface OnChooseLetterChangedListener {
        void onChooseLetter(String s);

        void onNoChooseLetter();
    }

    /**
     * Empty until setLetters is called; while empty the view draws nothing and ignores touches.
     * chosen is -1 when no letter is held.
     */
    private String[] letters = new String[0];
    private int chosen = -1;
    private OnChooseLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 12 scaled pixels to pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        // Cleared because the old index may point at a different letter, or past the end of the
        // new array.
        chosen = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnChooseLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float rowHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
            // The baseline is the row's top plus half the sum of row height and text size, which
            // roughly centres the text. With 20 px rows and 12 px text, row 3 sits at 60 + 16 =
            // 76.
            canvas.drawText(letters[i], getWidth() / 2f, rowHeight * i + (rowHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (listener != null) {
                listener.onNoChooseLetter();
            }
        } else if (letters.length > 0 && getHeight() > 0) {
            // Example: y = 250 in a 520 px view with 26 letters gives 250 / 520 * 26 = 12.5,
            // truncated to row 12. A touch dragged above or below the view gives an index that the
            // next check drops.
            int index = (int) (event.getY() / getHeight() * letters.length);
            if (index != chosen && index >= 0 && index < letters.length) {
                chosen = index;
                if (listener != null) {
                    listener.onChooseLetter(letters[index]);
                }
            }
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to the view.
        return true;
    }
}
