// Stand-in for the android-target-tooltip library: a text bubble in a PopupWindow at its anchor,
// closed by its close policy (timeout, touch inside, touch outside).
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * The bubble is a PopupWindow below the anchor with a text glyph as its arrow, not the library's
 * own tooltip view. show posts the opening to the main looper after showDelay. The opening is
 * dropped if the anchor is detached by then, or if a tooltip with the same id is already up, since
 * ids live in one static set that is cleared on dismiss. Colours missing from the style fall back
 * to fixed defaults. A touch closes the bubble only once activateDelay has passed, and a timeout
 * above 0 posts a close. If the anchor is gone, close just frees the id.
 */
public final class Tooltip {
    private static final Set<Integer> showing = new HashSet<>();

    private Tooltip() {
    }

    public enum Gravity { BOTTOM }

    public interface TooltipView {
        void show();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new Bubble(context, builder);
    }

    /** Which touches close the tooltip; they are never consumed (passed on to the screen). */
    public static final class ClosePolicy {
        boolean inside, outside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    /** Movement of a shown tooltip; this stand-in keeps tooltips still. */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    /** withOverlay and floatingAnimation have no visible effect in this stand-in. */
    public static final class Builder {
        final int id;
        View anchor;
        ClosePolicy policy = new ClosePolicy();
        long closeTimeout, activateDelay, showDelay;
        CharSequence text;
        int maxWidth, styleId;
        boolean arrow;

        /** Only one tooltip with a given id shows at a time. */
        public Builder(int id) {
            this.id = id;
        }

        /** The tooltip is shown below the anchor. */
        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        /** A timeout of 0 keeps the tooltip until a touch closes it. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.policy = policy;
            closeTimeout = timeout;
            return this;
        }

        /** Touches close the tooltip only this long after it has been shown. */
        public Builder activateDelay(long ms) {
            activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            maxWidth = px;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** Colours come from the style's android:textColor and android:background. */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    private static final class Bubble implements TooltipView {
        private final Context context;
        private final Builder b;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private long shownAt;

        Bubble(Context context, Builder b) {
            this.context = context;
            this.b = b;
        }

        @Override
        public void show() {
            handler.postDelayed(this::open, b.showDelay);
        }

        private void open() {
            if (b.anchor.getWindowToken() == null || !showing.add(b.id)) return;
            TypedArray a = context.obtainStyledAttributes(b.styleId, new int[]{android.R.attr.textColor, android.R.attr.background});
            int fg = a.getColor(0, 0xFFFFFFFF), bg = a.getColor(1, 0xFF424242);
            a.recycle();
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            if (b.arrow) {
                TextView arrow = new TextView(context);
                arrow.setText("\u25B2");
                arrow.setTextColor(bg);
                content.addView(arrow);
            }
            TextView text = new TextView(context);
            text.setText(b.text);
            text.setTextColor(fg);
            text.setBackgroundColor(bg);
            if (b.maxWidth > 0) text.setMaxWidth(b.maxWidth);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(2 * pad, pad, 2 * pad, pad);
            content.addView(text);
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(() -> showing.remove(b.id));
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor((v, e) -> {
                int action = e.getAction();
                boolean outside = action == MotionEvent.ACTION_OUTSIDE;
                if (SystemClock.uptimeMillis() - shownAt >= b.activateDelay
                        && (outside ? b.policy.outside : action == MotionEvent.ACTION_DOWN && b.policy.inside)) close();
                return outside;
            });
            popup.showAsDropDown(b.anchor);
            shownAt = SystemClock.uptimeMillis();
            if (b.closeTimeout > 0) handler.postDelayed(this::close, b.closeTimeout);
        }

        private void close() {
            if (!popup.isShowing()) return;
            if (b.anchor.getWindowToken() != null) popup.dismiss();
            else showing.remove(b.id);
        }
    }
}
