// Stand-in for BadgeView's QBadgeView (the BadgeView library is not served): a red number badge drawn over the top-right corner of its target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mBadgeNumber;
    private float mOffsetX, mOffsetY;

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(11 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    /** Puts the target and this badge together in a frame that takes the target's place (and id, for its siblings' layout rules). */
    public QBadgeView bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setId(target.getId());
        frame.addView(target, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frame.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(frame, index, params);
        return this;
    }

    /** Takes no room of its own: only an exact size, the frame's once its target is measured. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /** The badge's centre sits offsetX from the right and offsetY from the top edge (in dp if isDpValue). */
    public QBadgeView setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? offsetX * mDensity : offsetX;
        mOffsetY = isDpValue ? offsetY * mDensity : offsetY;
        invalidate();
        return this;
    }

    /** 0 hides the badge. */
    public QBadgeView setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    /** Back to no number. */
    public void reset() {
        mBadgeNumber = 0;
        invalidate();
    }

    /** There is no animation here, so animate changes nothing. */
    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float r = (fm.descent - fm.ascent) / 2 + 2 * mDensity;
        float half = Math.max(0, mPaint.measureText(text) / 2 - r / 2);
        float cx = getWidth() - mOffsetX, cy = mOffsetY;
        mPaint.setColor(Color.RED);
        canvas.drawRoundRect(cx - half - r, cy - r, cx + half + r, cy + r, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
