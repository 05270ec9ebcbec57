/*
 * Draws an eight-bar xylophone and turns touches on its bars into notes. onSizeChanged builds one
 * Key per bar and scales the rivet bitmap and letter size to the bar width. onDraw paints every
 * bar from that key list. onTouchEvent sets or clears each key's down flag, starts or stops its
 * note through the sound player and the activity, and requests a redraw. Pressed keys are released
 * through a Handler that clears the flag 100 ms later and then invalidates, so the down flags are
 * shared by the touch and drawing paths.
 */
package com.selravo.xylophone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selravo.xylophone.R;
import com.selravo.xylophone.activities.MainActivity;
import com.selravo.xylophone.audio.AudioTrackSoundPlayer;
import com.selravo.xylophone.model.Key;
import com.selravo.xylophone.utils.Util;

import java.util.ArrayList;

public class XylophoneView extends View {

    public static final int NB = 8;

    /**
     * Fill colour per bar, indexed by key id; it has NB entries, like letters, so ids 0 to 7 are
     * valid.
     */
    public static final int colors[] = {
            Color.RED,
            Color.parseColor("#ffa500"),
            Color.YELLOW,
            Color.GREEN,
            Color.BLUE,
            Color.parseColor("#4B0082"),
            Color.parseColor("#9F00FF"),
            Color.RED
    };

    public static final String letters[] = {"C", "D", "E", "F", "G", "A", "B", "C"};

    /**
     * Pixel defaults only; the constructor replaces each of these with a dp-converted value before
     * any layout runs.
     */
    public int MARGIN_Y = 20;

    public int MARGIN_X = 20;

    public int PADDING = 10;

    /**
     * Vertical step between bars: each bar starts DEC lower and ends DEC higher than the one to
     * its left.
     */
    public int DEC = 10;

    public int RX = 8;

    public int RY = 8;

    private MainActivity activity;

    private ArrayList<Key> keys = new ArrayList<Key>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint paintLetter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintLetterOutline = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap rivet;

    private Rect bounds = new Rect();

    private AudioTrackSoundPlayer soundPlayer;

    public XylophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);

        soundPlayer = new AudioTrackSoundPlayer(context);
        MARGIN_X = Util.convertDpToPixels(40, getResources());
        MARGIN_Y = Util.convertDpToPixels(30, getResources());
        PADDING = Util.convertDpToPixels(10, getResources());
        DEC = Util.convertDpToPixels(getResources().getInteger(R.integer.dec), getResources());
        RX = Util.convertDpToPixels(8, getResources());
        RY = Util.convertDpToPixels(8, getResources());

        paint.setStyle(Paint.Style.FILL);

        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(Util.convertDpToPixels(2, getResources()));

        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setColor(Color.parseColor("#C48250"));

        final float textSize = Util.convertDpToPixels(26, getResources());

        paintLetter.setTextSize(textSize);
        paintLetter.setColor(Color.WHITE);
        paintLetter.setStyle(Paint.Style.FILL);

        paintLetterOutline.setTextSize(textSize);
        paintLetterOutline.setColor(Color.parseColor("#575555"));
        paintLetterOutline.setStyle(Paint.Style.STROKE);
    }

    /**
     * Call this before the first touch that lands on a key, because onTouchEvent calls playNote on
     * this activity.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bar width is the space left after both margins and the NB - 1 gaps. For example, at w =
        // 1080 with MARGIN_X = 40 and PADDING = 10, it is (1080 - 80 - 70) / 8 = 116 after integer
        // division.
        int bw = (w - MARGIN_X * 2 - PADDING * (NB - 1)) / NB;
        int bh = h - MARGIN_Y * 2;

        keys.clear();

        for (int i = 0; i < NB; i++) {
            float x = MARGIN_X + (bw * i) + PADDING * i;
            float y = MARGIN_Y + DEC * i;

            // Shrinking each bar by DEC at both ends keeps every bar centred on MARGIN_Y + bh / 2,
            // so the strips drawn between neighbours line up.
            int height = bh - (DEC * i) * 2;

            RectF rect = new RectF(x, y, x + bw, y + height);
            Key key = new Key(i, rect);
            keys.add(key);
        }

        // The rivet is decoded again on every size change and scaled to a square of bw / 2.5,
        // which is 46 px for a 116 px bar.
        rivet = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_record);
        rivet = Bitmap.createScaledBitmap(rivet,
                (int) (bw / 2.5), (int) (bw / 2.5), false);

        // The letter size follows the bar width, and both paints get the same size so the outline
        // sits exactly on the fill.
        final float textSize = Util.calculateTextSize("C", bw / 4, paintLetter);
        paintLetter.setTextSize(textSize);
        paintLetterOutline.setTextSize(textSize);

        paintLetterOutline.setStrokeWidth(Util.convertDpToPixels(1, getResources()));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // keys stays empty until onSizeChanged has run, so rivet is only read after it has been
        // decoded.
        for (int i = 0; i < keys.size(); i++) {
            Key k = keys.get(i);

            float x = k.rect.left + (k.rect.width() - rivet.getWidth()) / 2;
            float y = k.rect.top + k.rect.height() / 2;

            // The two rivets sit one third of the bar height above and below its centre, offset by
            // half the rivet height so their centres fall on those points.
            float y1 = y - k.rect.height() / 3 - rivet.getHeight() / 2;
            float y2 = y + k.rect.height() / 3 - rivet.getHeight() / 2;

            if (i + 1 < keys.size()) {
                Key key2 = keys.get(i + 1);

                // The connecting strips are 70% of the rivet height, centred on each rivet row,
                // and span the gap from this bar's right edge to the next bar's left edge.
                int heightRect2 = (int) (rivet.getHeight() * 0.7f);

                canvas.drawRect(k.rect.right, y1 + (rivet.getHeight() - heightRect2) / 2, key2.rect.left,
                        y1 + (rivet.getHeight() + heightRect2) / 2, paintLine);
                canvas.drawRect(k.rect.right, y2 + (rivet.getHeight() - heightRect2) / 2, key2.rect.left,
                        y2 + (rivet.getHeight() + heightRect2) / 2, paintLine);
            }

            paint.setColor(colors[i]);
            // A pressed bar is drawn at alpha 153 of 255, which is 60% opacity.
            paint.setAlpha(k.down ? 153 : 255);
            canvas.drawRoundRect(k.rect, RX, RY, paint);
            paintBorder.setColor(Color.BLACK);
            canvas.drawRoundRect(k.rect, RX, RY, paintBorder);

            canvas.drawBitmap(rivet, x, y1, null);
            canvas.drawBitmap(rivet, x, y2, null);

            String letter = letters[i];

            paintLetterOutline.getTextBounds(letter, 0, letter.length(), bounds);
            x = k.rect.left + (k.rect.width() - bounds.width()) / 2;

            // getTextBounds gives the glyph height, so a baseline at the bar centre plus half that
            // height centres the letter vertically.
            y = y + bounds.height() / 2;

            // The fill is drawn first and the stroke after it, so the outline stays visible on
            // top.
            canvas.drawText(letter, x, y, paintLetter);
            canvas.drawText(letter, x, y, paintLetterOutline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // identify if we must set down state or not for keys
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || (action & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
            // identify all pushed keys, from the pointer that went down (0 for a move)
            for (int index = event.getActionIndex(); index < event.getPointerCount(); index++) {
                float x = event.getX(index);
                float y = event.getY(index);
                Key k = keyForCoords(x, y);
                if (k != null) {
                    k.down = true;
                    break;
                }
            }
        } else {
            for (int index = 0; index < event.getPointerCount(); index++) {
                float x = event.getX(index);
                float y = event.getY(index);
                Key k = keyForCoords(x, y);
                // Only the lifted pointer releases its key.
                if (k != null && index == event.getActionIndex()) {
                    k.down = false;
                    break;
                }
            }
        }

        // A key that is down starts its note and notifies the activity if the note is not playing
        // yet; if it is already playing, the key gets a delayed release. A key that is up has its
        // note stopped and also gets a delayed release.
        for (Key k : keys) {
            if (k.down) {

                // play key if not already played
                if (!soundPlayer.isNotePlaying(k.id)) {
                    soundPlayer.playNote(k.id);
                    activity.playNote(k.id);
                    invalidate();
                } else {
                    releaseKey(k);
                }
            } else {
                // release key
                soundPlayer.stopNote(k.id);
                releaseKey(k);
            }
        }

        return true;
    }

    /**
     * Returns the first key, in left-to-right order, whose rectangle contains the point, or null
     * when the point falls in a margin or gap.
     */
    private Key keyForCoords(float x, float y) {
        for (Key k : keys) {
            if (k.rect.contains(x, y))
                return k;
        }

        return null;
    }

    /**
     * Every message simply triggers a redraw, whatever its contents.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    /**
     * Clears the key's down flag after 100 ms and then sends a message so the view redraws. This
     * keeps a pressed bar highlighted briefly even after a quick tap.
     */
    private void releaseKey(final Key key) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                key.down = false;
                handler.sendEmptyMessage(0);
            }
        }, 100);
    }
}
