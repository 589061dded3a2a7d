// Stand-in for AndroidTagView's TagView (co.lujun:androidtagview, not served), not that library:
// one tag of a TagContainerLayout, a plain TextView.
package co.lujun.androidtagview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * No tag in this stub draws a cross, so nothing here calls onTagCrossClick; the library
         * can show a cross on each tag and reports taps on it this way.
         */
        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }
}
