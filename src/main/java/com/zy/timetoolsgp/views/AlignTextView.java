/*
 * Draws a TextView's plain String text line by line, stretching the gaps between characters so
 * each wrapped line fills the width between the paddings, while the final line is drawn at its
 * natural width from the left padding. onDraw walks the Layout built by the parent, measures each
 * line's natural width with the view's paint, and hands it to drawScaledText, which spreads the
 * leftover space evenly across the character gaps. Lines ending in a newline are not stretched.
 * setTextColor is overridden so the paint used for this manual drawing carries the text color.
 */
package com.zy.timetoolsgp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zy.timetoolsgp.R;

public class AlignTextView extends AppCompatTextView {

    /**
     * When true and the laid-out text has exactly one line, that line is stretched instead of
     * being left-aligned like a final line.
     */
    private boolean alignOnlyOneLine;

    public AlignTextView(Context context) {
        this(context, null);
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlignTextView);
        // It defaults to false when the attribute is absent.
        alignOnlyOneLine = typedArray.getBoolean(R.styleable.AlignTextView_alignOnlyOneLine, false);
        typedArray.recycle();
        // Passes the current color through the override below, so the paint already holds any
        // color set from XML before the first draw.
        setTextColor(getCurrentTextColor());
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // onDraw draws with getPaint() directly, so the paint's color has to follow the text color
        // here.
        getPaint().setColor(color);
    }

    /**
     * 逐行绘制, 除最后一行外每行两端对齐
     */
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence originText = getText();

        // text 不是普通字符串时交给父类绘制
        if (!(originText instanceof String)) {
            // Spanned or other CharSequence text keeps the normal TextView drawing, so its styling
            // spans are not lost.
            super.onDraw(canvas);
            return;
        }
        String text = (String) originText;
        Layout layout = getLayout();

        for (int i = 0; i < layout.getLineCount(); i++) {
            // Layout baselines are measured from the top of the text area, so the top padding is
            // added to get canvas coordinates.
            final int lineBaseline = layout.getLineBaseline(i) + getPaddingTop();

            // 获得了每一行的起始点
            final int lineStart = layout.getLineStart(i);

            // 获得了每一行的终止点
            final int lineEnd = layout.getLineEnd(i);

            // 全局仅有一行, 且设置了该属性
            if (alignOnlyOneLine && layout.getLineCount() == 1) {
                String currentText = text.substring(lineStart, lineEnd);
                // Measures the natural width of only the characters in [lineStart, lineEnd) with
                // the view's paint.
                float textWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                drawScaledText(canvas, currentText, lineBaseline, textWidth);
                continue;
            }

            // 处于最后一行, 不给排版(直接左对齐)
            if (i == layout.getLineCount() - 1) {
                // substring(lineStart) runs to the end of the text and is drawn unstretched at the
                // left padding.
                String lastParagraph = text.substring(lineStart);
                canvas.drawText(lastParagraph, getPaddingLeft(), lineBaseline, getPaint());
                break;
            }

            // 处于中间行
            String currentParagraph = text.substring(lineStart, lineEnd);
            float textWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            drawScaledText(canvas, currentParagraph, lineBaseline, textWidth);
        }
    }

    /**
     * 填充当前行
     *
     * @param canvas 画布
     * @param lineText 当前行
     * @param baseLineY 该行基线y坐标
     * @param textWidth 该行文本宽度
     */
    private void drawScaledText(Canvas canvas, String lineText, float baseLineY, float textWidth) {
        // An empty line has nothing to draw.
        if (lineText.length() < 1) {
            return;
        }
        float x = getPaddingLeft();

        // 以换行结尾的行(段落最后一行)不做对齐
        boolean lastLine = lineText.charAt(lineText.length() - 1) == '\n';

        // 字符间隙数
        int gapCount = lineText.length() - 1;

        // 不是段落最后一行也不只有一个字
        if (!lastLine && gapCount != 0) {
            // Example: measured width 300, paddings 10 and 10, natural width 240 and "abcde" with
            // 4 gaps give d = (300 - 240 - 20) / 4 = 10 px added after each character.
            float d = (getMeasuredWidth() - textWidth - getPaddingLeft() - getPaddingRight())
                    / gapCount;
            for (int i = 0; i < lineText.length(); i++) {
                String c = String.valueOf(lineText.charAt(i));
                // x advances by the character's own width plus d, so d is only the extra spacing.
                float cw = StaticLayout.getDesiredWidth(c, getPaint());
                canvas.drawText(c, x, baseLineY, getPaint());
                x += cw + d;
            }
        } else {
            // One-character lines and paragraph-ending lines are drawn as they are.
            canvas.drawText(lineText, x, baseLineY, getPaint());
        }
    }
}
