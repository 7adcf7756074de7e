/*
 * Lays out and draws plain text in a custom View with a position for each character, mixing CJK
 * characters, Latin words and punctuation. Setting text marks it as changed; onMeasure then fixes
 * the width, layoutText splits the text into paragraphs, breakLines fills the lines list, and
 * computeCharPositions fills linePositions in parallel, stretching nearly full lines to the right
 * edge. onDraw reads both lists and draws an optional leading drawable, the first few characters
 * enlarged, and a character range in the selection colour. Character widths come from lookup
 * tables built from the paint, so they must be rebuilt whenever the text size changes.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.sdk.R;
import com.ixlara.book.utils.UiUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class AlignedTextView extends View {

    private Paint paint;
    private float viewWidth;
    private String text;
    private boolean textChanged;
    /**
     * One String per laid-out line, in display order; an empty string stands for a blank
     * paragraph.
     */
    private ArrayList lines = new ArrayList();
    /**
     * Parallel to lines: for line i, an array of x,y pairs, one pair per drawn character, in the
     * layout drawPosText expects.
     */
    private ArrayList linePositions = new ArrayList();
    /**
     * Paint ascent (negative) and descent, truncated to int; lineHeight is the ceiling of their
     * difference.
     */
    private int ascent;
    private int descent;
    private int lineHeight;
    private int lineSpacing;
    private Drawable drawable;
    private Drawable iconDrawable;
    private int iconWidth;
    private boolean indent;
    private float viewHeight;
    private int textColor;
    private int selectionColor;
    /**
     * Integer.MIN_VALUE means unset for both highlight colours; onDraw then uses textColor and
     * draws no background box.
     */
    private int highlightTextColor = Integer.MIN_VALUE;
    private int highlightBackgroundColor = Integer.MIN_VALUE;

    private int charSpacing = 0;
    /**
     * Count of leading characters on the first line that are drawn spacingPx larger and advance
     * spacingPx further each.
     */
    private int spacedCharCount = 0;
    /**
     * Selection bounds are character offsets into the concatenated lines, with the end exclusive;
     * a negative start, or an end not after the start, turns selection drawing off.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private int spacingPx = 0;
    /**
     * Extra pixels above the first baseline that make room for an enlarged first run or a tall
     * drawable.
     */
    private int extraTopOffset = 0;

    /**
     * Shared by all instances; initCharWidths resets it to the length of the decoded Latin-1
     * string, which is 256.
     */
    private static int charTableSize = 256;
    private static String asciiChars;
    private static String punctChars;
    /**
     * Per-instance advance widths: asciiWidths for chars below charTableSize, punctWidths for
     * U+2010..U+2026, and cjkCharWidth for every other char.
     */
    private float[] asciiWidths;
    private float[] punctWidths;
    private float cjkCharWidth;
    /**
     * Upper bound on the lines that breakLines keeps; when maxLines is positive it also sets the
     * minimum line count used for the measured height.
     */
    private int visibleLines;
    private int maxLines;
    private float textSize;
    private boolean centerInParent;

    public AlignedTextView(Context context) {
        this(context, null);
    }

    /**
     * this(context) has already set up a default paint, which initPaint replaces with a copy of p;
     * the fixed size is stored directly rather than coming from measurement.
     */
    public AlignedTextView(Context context, Paint p, int width, int height) {
        this(context);
        initPaint(context, p);
        viewWidth = width;
        viewHeight = height;
    }

    public AlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.alignedTextViewAttrs);

        // A positive value at index 4 becomes maxLines and overrides the visible line count read
        // from index 3, which otherwise defaults to no limit.
        maxLines = ta.getInt(4, 0);
        visibleLines = ta.getInt(3, Integer.MAX_VALUE);
        if (maxLines > 0) {
            visibleLines = maxLines;
        }

        CharSequence cs = ta.getString(0);
        if (cs != null) {
            setText(cs.toString());
        }

        setTextColor(ta.getColor(1, Color.BLACK));

        // A missing or zero size keeps the paint's current size, so setTextSizePx still runs and
        // builds the metrics and width tables.
        float textSize = ta.getDimension(2, 0);
        if (textSize > 0) {
            setTextSizePx(textSize);
        } else {
            setTextSizePx(paint.getTextSize());
        }

        ta.recycle();
    }

    /**
     * EXACTLY takes the spec size; UNSPECIFIED returns 0 before any layout; AT_MOST uses the
     * single-line text width plus padding, capped at the spec size.
     */
    private int measureWidth(int measureSpec) {

        int width = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            width = specSize;
        } else {
            if (specMode == MeasureSpec.UNSPECIFIED) {
                return width;
            }

            int measuredWidth = (text == null) ? 0 : (int) (paint.measureText(text) + getPaddingLeft() + getPaddingRight());
            width = Math.min(measuredWidth, specSize);
        }

        // Lays out again only when a non-zero width differs from the last one, or when setText
        // flagged new text; with changed text and width 0, layoutText just clears the lines.
        if ((width != 0 && viewWidth != width) || textChanged) {
            textChanged = false;
            viewWidth = width;
            layoutText();
        }
        return width;
    }

    /**
     * Rebuilds lines and linePositions from text and viewWidth; it must run after the width tables
     * exist, because breakLines and computeCharPositions read them.
     */
    private void layoutText() {

        lines.clear();
        if (viewWidth <= 0.0f || text == null || text.length() <= 0) {
            return;
        }

        linePositions.clear();

        StringBuilder strBuilder = null;
        String line;

        String remain = text;
        int sepIndex;
        // Each '\n' ends a paragraph, and a '\r' right before it is dropped as well, so "a\r\nb"
        // yields the paragraphs "a" and "b".
        while ((sepIndex = remain.indexOf('\n')) != -1) {

            if (sepIndex > 0 && remain.charAt(sepIndex - 1) == '\r') {
                line = remain.substring(0, sepIndex - 1);
            } else {
                line = remain.substring(0, sepIndex);
            }
            // The indent prefixes two ideographic spaces (U+3000); a paragraph consisting only of
            // these still counts as blank in layoutParagraph.
            if (indent) {
                if (strBuilder == null) {
                    strBuilder = new StringBuilder();
                }

                strBuilder.setLength(0);
                strBuilder.append("\u3000\u3000");
                strBuilder.append(line);
                line = strBuilder.toString();
            }
            layoutParagraph(line);

            // skip the line break and the blanks leading the next paragraph
            int remainLength = remain.length();
            int i;
            for (i = sepIndex + 1; i < remainLength; ++i) {
                char c = remain.charAt(i);
                // The scan stops at another '\n' so that empty lines survive: in "ab\n\n  cd" it
                // stops at the second '\n', which yields an empty paragraph, and the next pass
                // skips the blanks so the last paragraph is "cd".
                if ((c == '\n' || c > ' ') && c != '\u3000') {
                    break;
                }
            }
            remain = remain.substring(i);
        }

        // Text after the last '\n', or all of it when there is none, becomes the final paragraph.
        if (remain.length() > 0) {
            if (indent) {
                if (strBuilder == null) {
                    strBuilder = new StringBuilder();
                }
                strBuilder.setLength(0);

                strBuilder.append("\u3000\u3000");
                strBuilder.append(remain);
                remain = strBuilder.toString();
            }
            layoutParagraph(remain);
        }

        int numLines = lines.size();
        if (numLines > 0) {
            // First baseline: top padding, plus the ascent height, plus any extra top offset; each
            // later line sits lineHeight + lineSpacing lower.
            float y = getPaddingTop() - ascent + extraTopOffset;
            for (int i = 0; i < numLines; i++) {
                // Only the first line gets the enlarged spaced-character treatment.
                float[] positions = computeCharPositions((String) lines.get(i), y, i == 0);
                linePositions.add(positions);

                y += (lineHeight + lineSpacing);
            }
        }
        // 处理居中中心镜框
        if (centerInParent && getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            // In a RelativeLayout parent with centerInParent set, multi-line text is pinned to the
            // left and single-line text is centred horizontally.
            if (lines.size() > 1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Counts leading and trailing blank characters (ideographic spaces, chars at or below ' ', and
     * codes 129 to 255); breakLines uses the counts only to detect a paragraph that is blank
     * throughout, which becomes one empty line.
     */
    private void layoutParagraph(String paragraph) {
        int startIndex = 0;
        int endIndex = paragraph.length();
        int startPadding = 0;
        int endPadding = 0;

        for (int i = startIndex; i < endIndex; ++i) {
            char c = paragraph.charAt(i);
            if (c != '\u3000' && c > ' ' && !(c <= 255 && c >= 129)) {
                break;
            }
            ++startPadding;
        }
        for (int i = endIndex - 1; i >= 0; --i) {
            char c = paragraph.charAt(i);
            if (c != '\u3000' && c > ' ' && !(c <= 255 && c >= 129)) {
                break;
            }
            ++endPadding;
        }

        breakLines(paragraph, viewWidth, startPadding, endPadding, 0);
    }

    /**
     * Appends this paragraph's lines to lines until visibleLines is reached. Runs of ASCII letters
     * stay whole when they fit on a line; other characters are placed one at a time. When the
     * limit is reached with text still left, the last line is cut one character short and ends
     * with U+2026.
     */
    private void breakLines(String paragraph, float width, int startPadding, int endPadding, int breakHintLineIndex) {
        int paragraphLength = paragraph.length();
        // Blank paragraph: adds one empty line if there is room.
        if (paragraphLength - endPadding <= startPadding) {
            if (this.lines.size() < this.visibleLines) {
                this.lines.add("");
            }
            return;
        }
        if (this.lines.size() < this.visibleLines) {
            float[] unitWidth = new float[1];
            // Each charWidth includes charSpacing, so adding it back once ignores the spacing
            // after a line's last character; for example, a 300 px view with 10 px padding on each
            // side and 2 px spacing leaves 282 px.
            width = width - this.getPaddingLeft() - this.getPaddingRight() + this.charSpacing;
            if (this.iconDrawable != null) {
                width = width - this.iconWidth;
            }

            int i = 0;
            int lineCharCount = 0;
            float lineWidth = 0.0F;
            for (; i < paragraphLength; i++) {
                char ch = paragraph.charAt(i);
                if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z') {
                    // unitWidth receives the word's width, and the return value is its letter
                    // count.
                    int unitCharCount = this.measureWord(paragraph, i, unitWidth);
                    if (unitWidth[0] <= width) {
                        lineWidth += unitWidth[0];
                        // The word would overflow, so the line closes before it, and --i makes the
                        // loop revisit the word's first letter on a new line.
                        if (lineWidth > width) {
                            if (this.lines.size() == this.visibleLines - 1) {
                                // On the last allowed line, the line keeps all but its last
                                // character, adds an ellipsis, and layout of this paragraph stops.
                                this.lines.add(String.format("%s\u2026", paragraph.substring(i - lineCharCount, i - 1)));
                                break;
                            }

                            this.lines.add(paragraph.substring(i - lineCharCount, i));
                            lineWidth = 0.0F;
                            lineCharCount = 0;
                            --i;
                            if (this.lines.size() >= this.visibleLines) {
                                break;
                            }
                        } else {
                            // the whole word fits on this line
                            i += unitCharCount - 1;
                            lineCharCount += unitCharCount;
                        }
                    } else {
                        // the word is wider than a line, break it per character
                        lineWidth += this.charWidth(ch);
                        // Enlarged leading characters count spacingPx more, but only while no line
                        // has been emitted yet, which means only on the text's first line.
                        if (i < this.spacedCharCount && this.lines.size() == 0) {
                            lineWidth += (float) this.spacingPx;
                        }

                        if (lineWidth > width && lineCharCount > 0) {
                            if (this.lines.size() == this.visibleLines - 1) {
                                this.lines.add(String.format("%s\u2026", paragraph.substring(i - lineCharCount, i - 1)));
                                break;
                            }

                            this.lines.add(paragraph.substring(i - lineCharCount, i));
                            lineWidth = 0.0F;
                            lineCharCount = 0;
                            --i;
                            if (this.lines.size() >= this.visibleLines) {
                                break;
                            }
                        } else {
                            ++lineCharCount;
                        }
                    }
                } else {
                    lineWidth += this.charWidth(ch);
                    if (i < this.spacedCharCount && this.lines.size() == 0) {
                        lineWidth += (float) this.spacingPx;
                    }

                    // A line holds at least one character, even where the view is narrower.
                    if (lineWidth > width && lineCharCount > 0) {
                        if (ch == '\u201d') {
                            // a closing quote stays on the current line
                            ++i;
                            ++lineCharCount;
                        } else if (lineCharCount > 1 && ch != '\u201c' && (ch >= '\uff00' && ch <= '\uffef'
                                || ch >= '\u3001' && ch <= '\u303f' || ch >= '\u2010' && ch <= '\u2026'
                                || ch >= '!' && ch <= '/')) {
                            // punctuation may not start a line, the preceding character moves down with it
                            --i;
                            // The line becomes [i - lineCharCount, i - 1); for example, with
                            // characters P Q R on the line and punctuation x overflowing, this
                            // line is P Q and the next one starts with R x.
                            --lineCharCount;
                        }

                        if (this.lines.size() == this.visibleLines - 1) {
                            this.lines.add(String.format("%s\u2026", paragraph.substring(i - lineCharCount, i - 1)));
                            break;
                        }

                        // After the line is emitted, --i makes the loop reprocess the overflowing
                        // character as the first character of the next line.
                        this.lines.add(paragraph.substring(i - lineCharCount, i));
                        lineWidth = 0.0F;
                        lineCharCount = 0;
                        --i;
                        if (this.lines.size() >= this.visibleLines) {
                            break;
                        }
                    } else {
                        ++lineCharCount;
                    }
                }
            }

            // Leftover characters form the last line; after an ellipsis break the line count is
            // already at the limit, so nothing is added.
            if (lineCharCount > 0 && this.lines.size() < this.visibleLines) {
                this.lines.add(paragraph.substring(i - lineCharCount, i));
            }
        }
    }

    /**
     * Sums the widths of the ASCII letters from startIndex up to the first non-letter or the end,
     * adding spacingPx for enlarged positions on the first line; returns the number of letters
     * consumed, which is 0 when startIndex is not a letter.
     */
    public int measureWord(String paragraph, int startIndex, float[] measuredWidth) {
        measuredWidth[0] = 0.0F;
        int paragraphLength = paragraph.length();
        int i;
        for (i = 0; startIndex + i <= paragraphLength - 1; ++i) {
            char ch = paragraph.charAt(startIndex + i);
            if ((ch < 97 || ch > 122) && (ch < 65 || ch > 90)) {
                break;
            }
            float charWidth = this.charWidth(ch);
            measuredWidth[0] += charWidth;
            if (startIndex + i < this.spacedCharCount && this.lines.size() == 0) {
                measuredWidth[0] += (float) this.spacingPx;
            }
        }

        return i;
    }

    /**
     * Returns ch's advance plus charSpacing: Latin-1 chars from asciiWidths, U+2010..U+2026 from
     * punctWidths, and anything else as one CJK ideograph; initCharWidths must have run first.
     */
    public float charWidth(char ch) {
        if (ch >= 0 && ch < charTableSize) {
            return asciiWidths[ch] + charSpacing;
        } else if (ch >= 0x2010 && ch <= 0x2026) {
            return punctWidths[ch - 0x2010] + charSpacing;
        } else {
            return cjkCharWidth + charSpacing;
        }
    }

    /**
     * Builds the width tables when they are missing, from the paint's current size; a new text
     * size clears them first (setTextSizePx).
     */
    public void initCharWidths() {
        if (asciiWidths == null) {
            if (asciiChars == null) {
                // Bytes 0..255 decoded as ISO-8859-1 give one char per byte with the same code, so
                // asciiChars.charAt(i) equals (char) i.
                byte[] ascii = new byte[charTableSize];
                for (int i = 0; i < charTableSize; i++) {
                    ascii[i] = (byte) i;
                }
                asciiChars = new String(ascii, Charset.forName("ISO-8859-1"));
                charTableSize = asciiChars.length();

            }
            if (punctChars == null) {
                // The 23 code points U+2010..U+2026 are written as little-endian UTF-16 pairs, low
                // byte first, and decoded into punctChars below.
                byte[] punct = new byte[46];
                char c = 0x2010;
                for (int i = 0; i < 23; i++) {
                    punct[2 * i] = (byte) c;
                    punct[2 * i + 1] = (byte) (c >> 8);
                    ++c;
                }
                try {
                    punctChars = new String(punct, "UTF-16LE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Widths are measured per instance with this paint, while the character strings are
            // static and built only once.
            asciiWidths = new float[charTableSize];
            for (int i = 0; i < charTableSize; i++) {
                asciiWidths[i] = paint.measureText(asciiChars, i, i + 1);
            }
            punctWidths = new float[23];
            for (int i = 0; i < 23; i++) {
                punctWidths[i] = paint.measureText(punctChars, i, i + 1);
            }
            // Every character outside the two tables is assumed to be as wide as this one
            // ideograph.
            cjkCharWidth = paint.measureText("\u56fd");

        }
    }

    /**
     * Unless the mode is EXACTLY, height is lines times lineHeight, plus spacing between the
     * lines, padding and extraTopOffset, counting at least maxLines lines. For example, 2 lines
     * with maxLines 3, lineHeight 40, spacing 16 and 3 px padding on each side give 3*40 + 2*16 +
     * 6 = 158. AT_MOST then caps the result.
     */
    private int measureHeight(int measureSpec) {

        int height = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {
            int lineCount = lines.size();
            if (lineCount > 0) {

                lineCount = Math.max(lineCount, maxLines);
                height = lineCount * lineHeight + (lineCount - 1) * lineSpacing + getPaddingTop() + getPaddingBottom();
            } else {
                // With no lines, the height is one line plus padding, multiplied by maxLines when
                // that is set; the padding is multiplied too.
                height = lineHeight + getPaddingTop() + getPaddingBottom();
                if (maxLines > 0) {
                    height = height * maxLines;
                }
            }
            height += extraTopOffset;
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSize);
            }
        }

        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because measureWidth may lay out the text, and measureHeight
        // reads the resulting line count.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineCount = lines.size();
        if (lineCount > 0) {

            // Uses the same first baseline as layoutText uses for the stored positions.
            int y = getPaddingTop() - ascent + extraTopOffset;
            if (iconDrawable != null) {
                Rect rect = new Rect();
                int drawableWidth = iconDrawable.getIntrinsicWidth();
                if (drawableWidth == -1) {
                    drawableWidth = iconDrawable.getBounds().width();
                }
                rect.left = getPaddingLeft();
                rect.right = rect.left + drawableWidth;

                int drawableHeight = iconDrawable.getIntrinsicHeight();
                if (drawableHeight == -1) {
                    drawableHeight = iconDrawable.getBounds().height();
                }
                //descent依然使用原始大小
                int offsetY = (descent / 2) + y - ((descent / 2 - ascent) - drawableHeight) / 2;
                // With ascent -30, descent 8, y 33 and a 20 px icon: 4 + 33 - ((4 + 30) - 20) / 2
                // = 30, so the icon spans y 10 to 30.
                rect.bottom = offsetY;
                rect.top = rect.bottom - drawableHeight;
                iconDrawable.setBounds(rect);
                iconDrawable.draw(canvas);
            } else if (drawable != null) {
                Rect rect = new Rect();
                int drawableWidth = drawable.getIntrinsicWidth();
                if (drawableWidth == -1) {
                    drawableWidth = drawable.getBounds().width();
                }
                rect.left = getPaddingLeft();
                rect.right = rect.left + drawableWidth;
                // The plain drawable sits at the left padding with its bottom half a descent below
                // the first baseline, where the indent set by setDrawable leaves space.
                rect.bottom = (descent / 2) + y;
                int drawableHeight = drawable.getIntrinsicHeight();
                if (drawableHeight == -1) {
                    drawableHeight = drawable.getBounds().height();
                }
                rect.top = rect.bottom - drawableHeight;
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }

            int line = 0;
            if (spacedCharCount > 0) {
                int x = getPaddingLeft();
                String str = (String) lines.get(0);
                int spacedCount = Math.min(spacedCharCount, str.length());
                String firstChar = str.substring(0, spacedCount);
                paint.setTextSize(textSize + spacingPx);

                if (highlightBackgroundColor != Integer.MIN_VALUE) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(highlightBackgroundColor);

                    int right = x + (int) paint.measureText(firstChar);
                    // The background box starts one enlarged text height above baseline plus
                    // descent and extends 2 px higher and 4 px lower.
                    int yTemp = (y + descent) - (int) (paint.descent() - paint.ascent());
                    Rect rect = new Rect(x, yTemp - 2, right, y + descent + 4);

                    canvas.drawRect(rect, paint);

                }
                int color = textColor;
                if (highlightTextColor != Integer.MIN_VALUE) {
                    color = highlightTextColor;

                }

                paint.setColor(color);
                canvas.drawText(firstChar, x, y, paint);
                // Restores the normal size before drawing the rest of the line, which uses
                // textColor even when a highlight colour is set.
                paint.setTextSize(textSize);

                color = textColor;

                paint.setColor(color);
                canvas.drawPosText(str.substring(spacedCount), (float[]) linePositions.get(0), paint);
                line = line + 1;
            }

            //out of selection range
            if (selectionStart < 0 || selectionEnd <= selectionStart) {
                paint.setColor(textColor);
                for (int i = line; i < lineCount; i++) {
                    String str = (String) lines.get(i);
                    float[] positions = (float[]) linePositions.get(i);
                    canvas.drawPosText(str, positions, paint);
                }
                return;
            }

            //in selection range
            int index1 = 0;
            // index1 and index2 are the offsets of the current line's first character and one past
            // its last, counted over the lines drawn from 'line' onward.
            int index2 = 0;
            for (int i = line; i < lineCount; i++) {
                String str = (String) lines.get(i);
                index2 = index2 + str.length();
                float[] positions = (float[]) linePositions.get(i);
                // The selection starts in this line: the part before it is drawn in textColor,
                // then the selected part, and, if the selection also ends here, the rest in
                // textColor; each slice copies its characters' x,y pairs, two floats per
                // character.
                if (selectionStart < index2 && selectionStart >= index1) {

                    String subStr = str.substring(0, selectionStart - index1);
                    int strLength = 0;
                    if (subStr != null && (strLength = subStr.length()) > 0) {
                        float[] subPositions = new float[2 * strLength];
                        System.arraycopy(positions, 0, subPositions, 0, 2 * strLength);
                        paint.setColor(textColor);
                        canvas.drawPosText(subStr, subPositions, paint);

                    }
                    if (selectionEnd < index2) {
                        subStr = str.substring(selectionStart - index1, selectionEnd - index1);
                    } else {
                        subStr = str.substring(selectionStart - index1);
                    }

                    if (subStr != null && (strLength = subStr.length()) > 0) {
                        float[] subPositions = new float[2 * strLength];
                        System.arraycopy(positions, 2 * (selectionStart - index1), subPositions, 0, 2 * strLength);
                        paint.setColor(selectionColor);
                        canvas.drawPosText(subStr, subPositions, paint);
                    }

                    if (selectionEnd < index2) {
                        subStr = str.substring(selectionEnd - index1);
                        if (subStr != null && (strLength = subStr.length()) > 0) {
                            float[] subPositions = new float[2 * strLength];
                            System.arraycopy(positions, 2 * (selectionEnd - index1), subPositions, 0, 2 * strLength);
                            paint.setColor(textColor);
                            canvas.drawPosText(subStr, subPositions, paint);
                        }
                    }

                } else if (selectionStart < index1 && selectionEnd >= index2) {
                    paint.setColor(selectionColor);
                    canvas.drawPosText(str, positions, paint);
                } else if (selectionEnd < index2 && selectionEnd >= index1) {

                    int strLength = 0;
                    String subStr = str.substring(0, selectionEnd - index1);
                    if (subStr != null && (strLength = subStr.length()) > 0) {
                        float[] subPositons = new float[2 * strLength];
                        System.arraycopy(positions, 0, subPositons, 0, 2 * strLength);
                        paint.setColor(selectionColor);
                        canvas.drawPosText(subStr, subPositons, paint);
                    }

                    subStr = str.substring(selectionEnd - index1);
                    if (subStr != null && (strLength = subStr.length()) > 0) {
                        float[] subPositions = new float[2 * strLength];
                        System.arraycopy(positions, 2 * (selectionEnd - index1), subPositions, 0, 2 * strLength);
                        paint.setColor(textColor);
                        canvas.drawPosText(subStr, subPositions, paint);
                    }

                } else {
                    paint.setColor(textColor);
                    canvas.drawPosText(str, positions, paint);
                }
                index1 = index2;

            }
        }
    }

    /**
     * calculate chars' position
     * @param line string content
     * @param y y-axis
     * @param isFirst first line
     * @return chars' position
     */
    public float[] computeCharPositions(String line, float y, boolean isFirst) {
        int lineCharCount = line.length();
        float[] positions = new float[2 * lineCharCount];

        float charWidth = 0;
        int index = 0;
        // An icon shifts every line right by iconWidth, matching the width breakLines took away.
        float s1 = getPaddingLeft();
        if (iconDrawable != null) {
            s1 += iconWidth;
        }
        float startX = s1;
        for (int i = 0; i < lineCharCount; i++) {
            char c = line.charAt(i);
            if (c >= 0 && c < charTableSize) {
                charWidth = asciiWidths[c] + charSpacing;
            } else if (c >= 0x2010 && c <= 0x2026) {
                charWidth = punctWidths[c - 0x2010] + charSpacing;
            } else {
                charWidth = cjkCharWidth + charSpacing;
            }

            //just case first line and i < spacedcharcount
            if (isFirst && i < this.spacedCharCount) {
                // Spaced characters take no slot and only advance startX, so the positions of the
                // remaining characters start at index 0.
                startX += charWidth + spacingPx;
                index += 1;
            } else {
                positions[2 * (i - index)] = startX;
                positions[2 * (i - index) + 1] = y;

                startX += charWidth;
            }

        }

        // Space left at the right edge, with the last character's trailing charSpacing given back.
        s1 = viewWidth - getPaddingRight() - startX + charSpacing;
        // Single characters, and a first line where all but at most one character are spaced, are
        // not stretched.
        if (lineCharCount > 1 && !(isFirst && spacedCharCount >= lineCharCount - 1)) {
            // justify the line only when the remaining space is at most two character widths
            if ((s1 > 2 && s1 <= cjkCharWidth + charSpacing)
                    || (s1 > cjkCharWidth + charSpacing && s1 <= (cjkCharWidth + charSpacing) * 2)) {

                // Spreads the space as a gap per character: for example, 10 characters with 18 px
                // left give an xGap of 2, moving character i right by 2*i, so the last one ends 18
                // px further right.
                float xGap = 0;
                if (isFirst && spacedCharCount > 0) {
                    // Shares the space among the non-spaced characters only.
                    xGap = s1 / (lineCharCount - spacedCharCount - 1);
                } else {
                    xGap = s1 / (lineCharCount - 1);

                }
                for (int i = 1; i < lineCharCount; i++) {
                    positions[2 * i] += (i * xGap);
                }

            }
        }
        return positions;
    }

    public String getText() {
        return text;
    }

    /**
     * textChanged makes the next measureWidth lay out again even if the width stays the same.
     */
    public void setText(String value) {
        this.text = value;
        textChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * Lays out at once with the current viewWidth, without requesting a new layout or a redraw.
     */
    public void setTextAndLayout(String value) {
        this.text = value;
        layoutText();
    }

    public void setTextSizeDp(float size) {
        setTextSizePx((float) UiUtils.spToPx(getContext(), size));
    }

    public void setSpacedChars(int spacedCount) {
        // The first spacedCount characters are drawn 2 dp larger when no spacing is set yet,
        // otherwise with no spacing.
        float spacing = (this.spacingPx > 0 ? 0 : UiUtils.dpToPxWithContext(getContext(), 2.0F));
        setSpacedChars(spacedCount, (int) spacing);
    }

    public void setTextSizeUnit(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        setTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Derives ascent, descent and lineHeight from the new size, and clears asciiWidths so that
     * initCharWidths rebuilds every width table at this size.
     */
    private void setTextSizePx(float size) {
        this.textSize = size;
        paint.setTextSize(this.textSize);
        ascent = (int) paint.ascent();
        descent = (int) paint.descent();
        lineHeight = (int) Math.ceil(descent - ascent);
        asciiWidths = null;
        initCharWidths();
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void setHighlightTextColor(int textColor) {
        this.highlightTextColor = textColor;
    }

    public void setHighlightBackgroundColor(int backgroundColor) {
        this.highlightBackgroundColor = backgroundColor;
    }

    /**
     * Only stores the value; lines already laid out keep their old y positions until layoutText
     * runs again.
     */
    public void setLineSpacing(int value) {
        lineSpacing = value;
    }

    public void setSpacedChars(int spacedCount, int spacing) {
        spacedCharCount = spacedCount;
        spacingPx = spacing;
        if (spacing > 0) {
            paint.setTextSize(textSize + spacingPx);
            // extraTopOffset is the enlarged line height minus the normal one; for example, 42 px
            // against 35 px gives 7 px.
            extraTopOffset = (int) Math.ceil(paint.descent() - paint.ascent()) - lineHeight;

            paint.setTextSize(textSize);

        } else {
            extraTopOffset = 0;
        }
    }

    /**
     * Any non-null drawable also turns on the two-space paragraph indent, which leaves room for it
     * at the start of the first line.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        indent = (this.drawable != null);
        if (this.drawable != null) {
            int drawableHeight = this.drawable.getIntrinsicHeight();
            if (drawableHeight == -1) {
                drawableHeight = this.drawable.getBounds().height();
            }
            if (drawableHeight > lineHeight) {
                // A drawable taller than a line pushes the text down by the difference; a shorter
                // one leaves extraTopOffset unchanged.
                extraTopOffset = drawableHeight - lineHeight;
            }
        }
    }

    public void setIconDrawable(Drawable icon) {
        iconDrawable = icon;
        if (icon != null) {
            iconWidth = this.iconDrawable.getIntrinsicWidth();
            if (iconWidth == -1) {
                iconWidth = this.iconDrawable.getBounds().width();
            }
            // iconWidth includes a 10 dp gap after the icon; breakLines subtracts it from the line
            // width and computeCharPositions shifts text right by it.
            iconWidth += UiUtils.dpToPxWithContext(getContext(), 10.0F);
        } else {
            iconWidth = 0;
        }
    }

    /**
     * Sets only the line cap; unlike setMaxLines it leaves the minimum measured height alone and
     * accepts any value.
     */
    public void setLineLimit(int limit) {
        visibleLines = limit;
    }

    public void setMaxLines(int value) {
        if (value > 0) {
            maxLines = value;
            visibleLines = this.maxLines;
        }
    }

    public void setPaddingAndLines(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        float lineStep = lineHeight + lineSpacing;
        // For example, viewHeight 600, 20 px top and bottom padding, lineHeight 40 and spacing 16
        // give 560 / 56 = 10 visible lines.
        visibleLines = (int) ((viewHeight - getPaddingTop() - getPaddingBottom()) / lineStep);
    }

    /**
     * Switches to a software layer on API 11 and later and sets the default spacing and colours,
     * then either copies a template paint or creates a 16 px anti-aliased one.
     */
    public void initPaint(Context context, Paint templatePaint) {
        if (Build.VERSION.SDK_INT >= 11) {
            //android 3.0 以上默认为启动硬件加速
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        lineSpacing = UiUtils.dpToPxWithContext(context, 6.0F);
        textColor = Color.BLACK;
        selectionColor = Color.RED;
        if (templatePaint != null) {
            // Marks the view as not drawing itself, and derives metrics and width tables right
            // away because setTextSizePx is not called on this path.
            this.setWillNotDraw(true);
            paint = new Paint(templatePaint);
            textSize = paint.getTextSize();
            ascent = (int) paint.ascent();
            descent = ((int) paint.descent());
            lineHeight = (int) Math.ceil(descent - ascent);
            initCharWidths();
        } else {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(16.0F);
            paint.setColor(textColor);

            // Applies 3 px of vertical padding only when neither the top nor the bottom padding is
            // set.
            if (getPaddingTop() <= 0 && getPaddingBottom() <= 0) {
                setPadding(getPaddingLeft(), 3, getPaddingRight(), 3);
            }
        }
    }
}
