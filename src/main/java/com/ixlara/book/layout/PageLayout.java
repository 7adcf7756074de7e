/*
 * Splits raw text into paragraph records, then breaks them into justified display lines for a
 * fixed page width. parseText, parseTextCount and countTextNoSplit fill paragraphs through
 * splitParagraphs, appending or prepending. layoutAll walks those paragraphs, merging some, and
 * passes each block through layoutParagraph to layoutSegment, which fits characters and Latin
 * words to the width and hands each line to justifyLine for character x positions. Widths come
 * from tables that measureGlyphs fills, so setTypeface and then setFontSize must run before any
 * layout. The three static caches are shared by every instance and are cleared by the constructor
 * and by release.
 */
package com.ixlara.book.layout;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.ixlara.book.config.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageLayout {

    /**
     * String of the 256 code points U+0000 to U+00FF, built once by measureGlyphs as the source
     * for the per-character width tables.
     */
    private String charTable;

    /**
     * String of the 23 code points U+2010 to U+2026, measured into the punctuation width tables.
     */
    private String punctTable;

    /**
     * Width of each character 0 to 255 with the normal paint; indexed directly by char value in
     * charWidth and measureWord.
     */
    private float[] normalCharWidths;

    private float[] boldCharWidths;

    /**
     * Width of each character U+2010 to U+2026, indexed by code point minus 8208.
     */
    private float[] normalPunctWidths;

    private float[] boldPunctWidths;

    /**
     * Scratch buffer of 512 floats shared by layoutSegment, which stores character x offsets here,
     * and linePositions, which overwrites it with x,y pairs.
     */
    private float[] tempPositions = null;

    /**
     * Static, so each instance's measureGlyphs writes the same value that charWidth and the table
     * sizes read.
     */
    private static int charTableSize = 256;

    public TextPaint paint;

    public TextPaint boldPaint;

    /**
     * These maps are static, so clearing them from one instance empties them for all instances.
     */
    private static Map sharedCache = new HashMap<>();

    private static Map activeCache = new HashMap<>();

    /**
     * Entries here become activeCache only when mergeCaches runs.
     */
    private static Map pendingCache = new HashMap<>();

    /**
     * Paragraph records in text order; each holds its text in name, a kind (0 body, 33 title, 39
     * separator), a level and an enabled flag.
     */
    public List<Annotation2> paragraphs = new ArrayList<>();

    /**
     * Output of layoutAll, one BookItem per display line or separator; set to null by release.
     */
    public ArrayList<BookItem> lines;

    /**
     * Width of the fixed wide sample character; used for indentation and as the width of any
     * character outside both tables.
     */
    public float normalWidth;

    public float boldWidth;

    private int pageWidth;

    private int pageHeight;

    public int fontSize;

    public Typeface typeface;

    /**
     * When set, layoutAll may join a body paragraph with the next one of the same kind.
     */
    private boolean compactPunct;

    /**
     * Offset in the source text of the next character layoutAll places, so each line gets its
     * position in the original text.
     */
    private int charOffset;

    /**
     * Padding chosen by the last justified line; a paragraph's final line reuses it so its spacing
     * matches the lines above.
     */
    private float spacing = 0.0f;


    public PageLayout(int width, int height) {
        this.lines = new ArrayList<BookItem>();
        this.pageWidth = width;
        this.pageHeight = height;
        this.paint = new TextPaint();
        this.boldPaint = new TextPaint();
        // Titles use this paint, so a bold font is not needed.
        this.boldPaint.setFakeBoldText(true);
        // The caches are static, so a new layout discards entries built by any earlier instance.
        sharedCache.clear();
        activeCache.clear();
        pendingCache.clear();
    }

    // Replaces the trailing line break or blank with placeholder characters so it survives layout
    private void encodeLineEnd(Annotation2 annotation2) {
        if (annotation2.name != null && annotation2.name.length() > 0) {
            if (annotation2.name.endsWith("\r\n")) {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 2) + "\u007F\u007F";
            } else if (annotation2.name.endsWith("\n")) {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 1) + "\u007F";
            } else if (annotation2.name.charAt(annotation2.name.length() - 1) == ' ') {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 1) + "\u00A0";
            }
        }
    }

    /**
     * Appends the lines of one paragraph to lines. textStartOffset and textEndOffset count leading
     * and trailing blank characters inside paraText; baseBookOffset is added to each line's offset
     * when the leading blanks were already cut from paraText.
     */
    private void layoutSegment(String paraText, int maxWidth, int textStartOffset, int textEndOffset, int baseBookOffset, byte paraType, byte paraStyle, boolean isLastParagraph, Annotation data, long id) {
        int pageLimit;
        int paraLength = paraText.length();
        if (GlobalConfig.filterSpline) {
            // Text made only of blanks yields no line; a style of 1 or 2 is copied to the previous
            // line so the paragraph mark is not lost.
            if (paraLength <= textStartOffset + textEndOffset) {
                if ((paraStyle == 1 || paraStyle == 2) && !this.lines.isEmpty()) {
                    this.lines.get(this.lines.size() - 1).state = paraStyle;
                    return;
                }
                return;
            }
            // the trailing blanks are cut off here, so no line gets an end index
            pageLimit = paraLength - textEndOffset;
            textEndOffset = 0;
        } else if (paraLength <= 0) {
            BookItem emptyItem = new BookItem("", this.charOffset + baseBookOffset, 0, true, paraType, data, id);
            justifyLine(emptyItem, 0.0f, 0.0f, null, true, false, true);
            emptyItem.state = paraStyle;
            this.lines.add(emptyItem);
            return;
        } else {
            pageLimit = paraLength;
        }
        // The buffer is lazily created and then kept between paragraphs.
        if (this.tempPositions == null) {
            this.tempPositions = new float[512];
        }
        BookItem lineItem = null;
        float[] wordMeasure = new float[1];
        boolean isFirstLine = true;
        float cursorY = 0.0f;
        int posIndex = 0;
        int charIndex = 0;
        // Each character width already carries charDistance after it, so allowing one extra
        // charDistance lets the last character's trailing gap hang past the margin.
        float lineWidthLimit = GlobalConfig.charDistance + ((float) maxWidth);
        // Body paragraphs start two wide characters in; for example with normalWidth 20 and
        // charDistance 2 the first line starts at 44.
        if (!isTitleStyle(paraType) && GlobalConfig.paragraphIndented) {
            cursorY = 0.0f + (this.normalWidth + GlobalConfig.charDistance) * 2.0f;
        }
        while (charIndex < pageLimit) {
            char currentChar = paraText.charAt(charIndex);
            // Anything but an ASCII letter is placed one character at a time; letters are handled
            // as whole words below.
            if ((currentChar < 'a' || currentChar > 'z') && (currentChar < 'A' || currentChar > 'Z')) {
                this.tempPositions[posIndex] = cursorY;
                float charWidth = charWidth(currentChar, paraType);
                // The character does not fit: a line is closed here.
                if (cursorY + charWidth > lineWidthLimit) {
                    boolean needCompressPunct = false;
                    if (currentChar == 8221) {
                        // a closing quote stays on the current line
                        charIndex++;
                        posIndex++;
                        cursorY += charWidth;
                    } else if (currentChar != 8220 && ((currentChar >= 65280 && currentChar <= 65519) || ((currentChar >= 12289 && currentChar <= 12351) || ((currentChar >= 8208 && currentChar <= 8230) || (currentChar >= 33 && currentChar <= 47))))) {
                        // punctuation may not start a line: move the previous character down with it
                        charIndex--;
                        posIndex--;
                        cursorY -= charWidth(paraText.charAt(charIndex), paraType);
                        needCompressPunct = true;
                    }
                    // The line covers the posIndex characters before charIndex; for example with
                    // charIndex 30 and posIndex 12 it takes text 18 to 29 and book offset base
                    // plus 18.
                    int lineEndPos = charIndex;
                    int lineStartPos = lineEndPos - posIndex;
                    int lineBookOffset = (baseBookOffset + charIndex) - posIndex;
                    String lineStr = paraText.substring(lineStartPos, lineEndPos);
                    lineItem = new BookItem(lineStr, this.charOffset + lineBookOffset, lineStr.length(), false, paraType, data, id);
                    justifyLine(lineItem, cursorY, lineWidthLimit, this.tempPositions, isFirstLine, needCompressPunct, false);
                    // Leading blanks are charged to the first lines in turn, each taking at most
                    // its own length; for example 5 blanks over lines of 3 and 10 characters give
                    // 3 and then 2.
                    if (textStartOffset > 0) {
                        lineItem.startIndex = textStartOffset > lineItem.height ? lineItem.height : textStartOffset;
                        textStartOffset -= lineItem.startIndex;
                    }
                    this.lines.add(lineItem);
                    // Stepping back makes the loop's increment place the same character again as
                    // the first one on the new line.
                    charIndex--;
                    cursorY = 0.0f;
                    posIndex = 0;
                    isFirstLine = false;
                } else {
                    posIndex++;
                    cursorY += charWidth;
                }
            } else {
                this.tempPositions[posIndex] = cursorY;
                // Fills positions for the whole run of letters starting here and returns its
                // length and total width.
                int wordLength = measureWord(paraText, charIndex, wordMeasure, paraType, this.tempPositions, posIndex);
                if (wordMeasure[0] > lineWidthLimit) {
                    // the word is wider than a line: break it character by character
                    float charWidth2 = charWidth(currentChar, paraType);
                    if (cursorY + charWidth2 > lineWidthLimit) {
                        int lineEndPos2 = charIndex;
                        int lineStartPos2 = lineEndPos2 - posIndex;
                        int lineBookOffset2 = (baseBookOffset + charIndex) - posIndex;
                        String lineStr2 = paraText.substring(lineStartPos2, lineEndPos2);
                        lineItem = new BookItem(lineStr2, this.charOffset + lineBookOffset2, lineStr2.length(), false, paraType, data, id);
                        justifyLine(lineItem, cursorY, lineWidthLimit, this.tempPositions, isFirstLine, false, false);
                        if (textStartOffset > 0) {
                            lineItem.startIndex = textStartOffset > lineItem.height ? lineItem.height : textStartOffset;
                            textStartOffset -= lineItem.startIndex;
                        }
                        this.lines.add(lineItem);
                        charIndex--;
                        cursorY = 0.0f;
                        posIndex = 0;
                        isFirstLine = false;
                    } else {
                        posIndex++;
                        cursorY += charWidth2;
                    }
                } else if (wordMeasure[0] + cursorY > lineWidthLimit) {
                    int lineEndPos3 = charIndex;
                    int lineStartPos3 = lineEndPos3 - posIndex;
                    int lineBookOffset3 = (baseBookOffset + charIndex) - posIndex;
                    String lineStr3 = paraText.substring(lineStartPos3, lineEndPos3);
                    lineItem = new BookItem(lineStr3, this.charOffset + lineBookOffset3, lineStr3.length(), false, paraType, data, id);
                    justifyLine(lineItem, cursorY, lineWidthLimit, this.tempPositions, isFirstLine, false, false);
                    if (textStartOffset > 0) {
                        lineItem.startIndex = textStartOffset > lineItem.height ? lineItem.height : textStartOffset;
                        textStartOffset -= lineItem.startIndex;
                    }
                    this.lines.add(lineItem);
                    charIndex--;
                    cursorY = 0.0f;
                    posIndex = 0;
                    isFirstLine = false;
                } else {
                    // The loop adds one more, so charIndex ends just past the word.
                    charIndex += wordLength - 1;
                    posIndex += wordLength;
                    cursorY += wordMeasure[0];
                }
            }
            charIndex++;
        }
        // Characters left over after the loop form the paragraph's final line, marked as last so
        // justifyLine does not stretch it to the margin.
        if (posIndex > 0) {
            int lineEndPos4 = charIndex;
            int lineStartPos4 = lineEndPos4 - posIndex;
            int lineBookOffset4 = (baseBookOffset + charIndex) - posIndex;
            String lineStr4 = paraText.substring(lineStartPos4, lineEndPos4);
            lineItem = new BookItem(lineStr4, this.charOffset + lineBookOffset4, lineStr4.length(), true, paraType, data, id);
            justifyLine(lineItem, cursorY, lineWidthLimit, this.tempPositions, isFirstLine, false, true);
            // Whatever leading blanks were not spread over earlier lines go onto the final line.
            lineItem.startIndex = textStartOffset;
            this.lines.add(lineItem);
        }
        // Only the paragraph's final line carries the selected flag and the paragraph style.
        if (lineItem != null) {
            lineItem.selected = isLastParagraph;
            lineItem.state = paraStyle;
        }
        // spread the trailing blanks over the last lines
        int endLineIndex = this.lines.size() - 1;
        int remaining = textEndOffset;
        // Walks back from the last line; for example 4 trailing blanks on a final line of 3
        // characters give endIndex 3 there and 1 on the line before.
        while (remaining > 0 && endLineIndex >= 0) {
            BookItem segment = this.lines.get(endLineIndex);
            segment.endIndex = remaining > segment.height ? segment.height : remaining;
            remaining -= segment.endIndex;
            endLineIndex--;
        }
    }

    /**
     * Counts leading and trailing blanks, then picks which text and offsets go to layoutSegment so
     * those blanks are either cut or only marked.
     */
    private void layoutParagraph(String text, StringBuilder buffer, byte paraType, byte paraStyle, boolean hasLeadingLineBreak, Annotation data, long id) {
        int endOffset = 0;
        int textLength = text.length();
        int i = 0;
        while (true) {
            if (i >= textLength) {
                break;
            }
            char ch = text.charAt(i);
            // A blank is the ideographic space U+3000, any character up to the ASCII space, or a
            // character from 129 to 255.
            if (ch != 12288 && (ch > ' ' && (ch > 255 || ch < 129))) {
                break;
            }
            i++;
        }
        // Trailing blanks are counted only when there is some non-blank character, so an all-blank
        // text is not counted twice.
        if (i < textLength) {
            for (int i2 = textLength - 1; i2 >= 0; i2--) {
                char ch2 = text.charAt(i2);
                if (ch2 != 12288 && (ch2 > ' ' && (ch2 > 255 || ch2 < 129))) {
                    break;
                }
                endOffset++;
            }
        }
        // Titles always have their leading blanks cut; baseBookOffset i keeps line offsets
        // pointing into the original text.
        if (isTitleStyle(paraType)) {
            buffer.setLength(0);
            if (textLength > i) {
                buffer.append(text, i, text.length());
                layoutSegment(buffer.toString(), this.pageWidth, 0, endOffset, i, paraType, paraStyle, hasLeadingLineBreak, data, id);
                return;
            }
            // An all-blank title goes through whole, and layoutSegment then yields nothing or a
            // single empty line.
            layoutSegment(text, this.pageWidth, i, endOffset, 0, paraType, paraStyle, hasLeadingLineBreak, data, id);
        } else if (!GlobalConfig.paragraphIndented || textLength <= i) {
            layoutSegment(text, this.pageWidth, i, endOffset, 0, paraType, paraStyle, hasLeadingLineBreak, data, id);
        } else {
            // With indentation the blanks are cut, because layoutSegment adds its own
            // two-character indent; for example "  abc " is laid out as "abc " with base offset 2
            // and one trailing blank.
            buffer.setLength(0);
            buffer.append(text, i, text.length());
            layoutSegment(buffer.toString(), this.pageWidth, 0, endOffset, i, paraType, paraStyle, hasLeadingLineBreak, data, id);
        }
    }

    /**
     * Uses the same blank rule as layoutParagraph.
     */
    private boolean isSpaceChar(char c) {
        return c == 12288 || c <= ' ' || (c <= 255 && c >= 129);
    }


    // Restores the line break or blank replaced by encodeLineEnd
    private void decodeLineEnd(Annotation2 annotation2) {
        if (annotation2.name != null && annotation2.name.length() > 0) {
            if (annotation2.name.endsWith("\u007F\u007F")) {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 2) + "\r\n";
            } else if (annotation2.name.endsWith("\u007F")) {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 1) + "\n";
            } else if (annotation2.name.charAt(annotation2.name.length() - 1) == '\u00A0') {
                annotation2.name = annotation2.name.substring(0, annotation2.name.length() - 1) + " ";
            }
        }
    }


    // Types 31 to 36 are titles and use the bold, larger paint
    public static boolean isTitleStyle(byte paraType) {
        return paraType == 31 || paraType == 32 || paraType == 33 || paraType == 34 || paraType == 35 || paraType == 36;
    }

    /**
     * ASCII and Latin-1 come from one table, U+2010 to U+2026 from the punctuation table, and
     * every other character is taken as one wide character; the title tables are chosen by
     * paraType.
     */
    public float charWidth(char c, byte paraType) {
        if (c >= 0 && c < this.charTableSize) {
            return selectCharWidths(paraType)[c] + GlobalConfig.charDistance;
        }
        if (c >= 8208 && c <= 8230) {
            return GlobalConfig.charDistance + selectPunctWidths(paraType)[c - 8208];
        }
        return selectCharSize(paraType) + GlobalConfig.charDistance;
    }


    /**
     * Title lines are 8 taller, matching the larger text size measureGlyphs sets on boldPaint.
     */
    public int lineHeight(byte paraType) {
        switch (paraType) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return this.fontSize + 8;
            default:
                return this.fontSize;
        }
    }




    // Measures the run of Latin letters at start: returns its length, puts its width in widthOut[0]
    // and the letter positions into positions from posIndex on
    public int measureWord(String text, int start, float[] widthOut, byte paraType, float[] positions, int posIndex) {
        int count = 0;
        widthOut[0] = 0.0f;
        int length = text.length();
        // The run starts at the position already stored at posIndex, so each letter's position is
        // that start plus the width of the letters before it.
        float cursorY = positions[posIndex];
        while (true) {
            int currentIndex = start + count;
            if (currentIndex <= length - 1) {
                char charAt = text.charAt(currentIndex);
                if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z')) {
                    // Positions past the end of the buffer are not written, but the width still
                    // counts every letter.
                    if (posIndex + count < positions.length) {
                        positions[posIndex + count] = widthOut[0] + cursorY;
                    }
                    count++;
                    widthOut[0] = selectCharWidths(paraType)[charAt] + GlobalConfig.charDistance + widthOut[0];
                } else {
                    return count;
                }
            } else {
                return count;
            }
        }
    }

    /**
     * Cuts pageText at each newline, keeping the newline in each piece; the first piece becomes a
     * title (kind 33) followed by an empty separator (kind 39), and the rest become body
     * paragraphs (kind 0). Always returns 0.
     */
    public int splitParagraphs(String pageText, boolean isFirstChunk, String parserId) {
        int paraStart = 0;
        if (pageText == null) {
            return 0;
        }
        // Appending: new pieces go after the existing paragraphs.
        if (isFirstChunk) {
            boolean isFirstLine = true;
            if (this.paragraphs.size() > 0) {
                // The previous last paragraph is no longer last, so its encoded line end from
                // layoutAll is turned back into real characters.
                decodeLineEnd(this.paragraphs.get(this.paragraphs.size() - 1));
            }
            String tempText = pageText;
            while (true) {
                int lineEnd = tempText.indexOf('\n');
                if (lineEnd == -1) {
                    if (tempText != null && tempText.length() > 0) {
                        Annotation2 lastAnno = new Annotation2(tempText, (byte) 0, false);
                        this.paragraphs.add(lastAnno);
                    }
                    if (this.paragraphs.size() > 0) {
                        // Level 1 on the last paragraph marks the end of the chunk; the same mark
                        // goes onto the paragraph before each new title.
                        this.paragraphs.get(this.paragraphs.size() - 1).level = 1;
                    }
                    return 0;
                }
                String paraContent = tempText.substring(0, lineEnd + 1);
                boolean isContinueParagraph = false;
                if (isFirstLine) {
                    isContinueParagraph = true;
                    isFirstLine = false;
                }
                if (isContinueParagraph) {
                    // the first line is a title followed by a separator line
                    if (this.paragraphs.size() > 0) {
                        this.paragraphs.get(this.paragraphs.size() - 1).level = 1;
                    }
                    Annotation2 paraAnno2 = new Annotation2(paraContent, (byte) 33, false);
                    this.paragraphs.add(paraAnno2);
                    // The separator line has no text, so it adds nothing to the text offsets.
                    Annotation2 phantomAnno = new Annotation2("", (byte) 39, false);
                    this.paragraphs.add(phantomAnno);
                } else {
                    Annotation2 paraAnno = new Annotation2(paraContent, (byte) 0, false);
                    this.paragraphs.add(paraAnno);
                }
                tempText = tempText.substring(lineEnd + 1);
            }
        } else {
            // Prepending: each piece is inserted at paraStart, which moves forward so the new text
            // stays in order ahead of the old paragraphs.
            boolean isFirstLine2 = true;
            while (true) {
                int lineEnd2 = pageText.indexOf('\n');
                if (lineEnd2 == -1) {
                    if (pageText != null && pageText.length() > 0) {
                        Annotation2 paraAnno3 = new Annotation2(pageText, (byte) 0, false);
                        this.paragraphs.add(paraStart, paraAnno3);
                        paraStart++;
                    }
                    if (paraStart > 0) {
                        this.paragraphs.get(paraStart - 1).level = 1;
                    }
                    return 0;
                }
                String chunkContent = pageText.substring(0, lineEnd2 + 1);
                boolean isNewChunk = false;
                if (isFirstLine2) {
                    isNewChunk = true;
                    isFirstLine2 = false;
                }
                Annotation2 paraAnno4;
                int insertPos;
                if (isNewChunk) {
                    // Only an inserted paragraph before the title is marked; the old paragraphs
                    // after the insert point keep their levels.
                    if (paraStart > 0) {
                        this.paragraphs.get(paraStart - 1).level = 1;
                    }
                    Annotation2 titleAnno = new Annotation2(chunkContent, (byte) 33, false);
                    insertPos = paraStart + 1;
                    this.paragraphs.add(paraStart, titleAnno);
                    paraAnno4 = new Annotation2("", (byte) 39, false);
                } else {
                    paraAnno4 = new Annotation2(chunkContent, (byte) 0, false);
                    insertPos = paraStart;
                }
                // For a title, the separator goes right after it at insertPos, and paraStart moves
                // past both.
                this.paragraphs.add(insertPos, paraAnno4);
                pageText = pageText.substring(lineEnd2 + 1);
                paraStart = insertPos + 1;
            }
        }
    }




    /**
     * Replaces all paragraphs with those from pageText; only processId 4 is handled, and any other
     * id leaves the list empty and returns 0.
     */
    public long parseText(Object pageText, int processId, String encoding) {
        long byteLength;
        long totalLength;
        this.paragraphs.clear();
        switch (processId) {
            case 4:
                byteLength = (long) ((String) pageText).length();
                totalLength = byteLength + splitParagraphs((String) pageText, true, encoding);
                break;
            default:
                byteLength = 0;
                totalLength = 0;
                break;
        }
        // The count goes into both halves of the result; for a text of 100 characters the low 32
        // bits and the high 32 bits each hold 100.
        return totalLength + (totalLength << 32);
    }

    /**
     * Widths are measured again only when the size changes, so a typeface set later is not
     * measured until the size changes.
     */
    public void setFontSize(int fontSize) {
        if (fontSize != this.fontSize) {
            this.fontSize = fontSize;
            measureGlyphs();
        }
    }

    public void setPageSize(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    /**
     * Does not measure glyphs; call it before setFontSize so the tables use this typeface.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Builds the line's matrix of character x positions plus an end position. selectionStart is
     * the used width and selectionEnd the allowed width; leftover space is spread between
     * characters when the line ends on moved punctuation or is nearly full, and a final line
     * reuses the previous spacing.
     */
    public void justifyLine(BookItem bookItem, float selectionStart, float selectionEnd, float[] characterPositions, boolean isFirstSelection, boolean isFinalSelection, boolean isLastSelection) {
        float padding;
        if (bookItem.height > 0) {
            float availableSpace = selectionEnd - selectionStart;
            // An indented first line of a body paragraph counts as two more character slots, so
            // the indent also grows with the padding.
            int width = (isTitleStyle(bookItem.type) || !GlobalConfig.paragraphIndented || !isFirstSelection) ? 0 : 2;
            if (bookItem.height > 1) {
                // A line closed by moving punctuation down is stretched to the margin: with 10
                // characters and 10 spare, each gap gets 10 / 9.
                if (isFinalSelection) {
                    padding = availableSpace / ((bookItem.height + width) - 1);
                }else if(availableSpace <= selectCharSize(bookItem.type) + GlobalConfig.charDistance){
                    padding = availableSpace / ((bookItem.height + width) - 1);
                } else if (isLastSelection) {
                    padding = this.spacing;
                    if (((float) ((bookItem.height + width) - 1)) * padding > selectionEnd - selectionStart) {
                        padding = (selectionEnd - selectionStart) / ((float) ((bookItem.height + width) - 1));
                    }
                } else {
                    // A non-final line with more than one wide character spare is left at its
                    // natural spacing.
                    padding = 0.0f;
                }

            } else {
                padding = 0.0f;
            }
            // Without positive padding the line ends where its characters end instead of at the
            // margin.
            if (padding <= 0.0f) {
                selectionEnd = selectionStart;
            } else if (isLastSelection) {
                selectionEnd = selectionStart + (((float) ((bookItem.height + width) - 1)) * padding);
            }
            bookItem.matrix = new float[(bookItem.height + 1)];
            for (int i = 0; i < bookItem.height; i++) {
                // Character i moves right by (i + indent slots) times the padding; with padding 1
                // the fifth character of an unindented line moves by 4.
                bookItem.matrix[i] = characterPositions[i] + 0.0f + (((float) (i + width)) * padding);
            }
            bookItem.offsetX = bookItem.matrix[0];
            bookItem.matrix[bookItem.height] = (0.0f + selectionEnd);
            bookItem.scaleX = bookItem.matrix[bookItem.height] - bookItem.matrix[0];
            // A negative padding is not kept, so one compressed line does not shrink later final
            // lines.
            if (padding >= 0.0f) {
                this.spacing = padding;
            }
        } else {
            bookItem.matrix = new float[1];
            bookItem.matrix[0] = 0.0f;
            bookItem.offsetX = 0.0f;
            bookItem.scaleX = 0.0f;
        }
        bookItem.scaleY = (float) lineHeight(bookItem.type);
    }

    private void onSegment(Annotation data, byte level, String text, int length, long id) {
    }

    /**
     * Adds the pieces of pageText in front of the current paragraphs without clearing them; only
     * processId 4 adds anything, and the count is packed as in parseText.
     */
    public long countTextNoSplit(Object pageText, int processId, String encoding) {
        long byteLength;
        long totalLength;
        switch (processId) {
            case 4:
                byteLength = (long) ((String) pageText).length();
                totalLength = byteLength + splitParagraphs((String) pageText, false, encoding);
                break;
            default:
                byteLength = 0;
                totalLength = 0;
                break;
        }
        return totalLength + (totalLength << 32);
    }

    /**
     * Removes whole paragraphs from the end until at least removeCount characters are gone, so it
     * may remove more than asked and always removes at least one paragraph when any exist.
     */
    public void removeFromEnd(int removeCount) {
        while (this.paragraphs.size() > 0) {
            Annotation2 item = this.paragraphs.remove(this.paragraphs.size() - 1);
            if (item.name != null) {
                removeCount -= item.name.length();
            }
            if (removeCount <= 0) {
                return;
            }
        }
    }

    /**
     * Needs a positive fontSize; titles are measured at fontSize plus 8 with fake bold.
     */
    public void measureGlyphs() {
        assert (this.fontSize > 0);
        this.paint.setTextSize((float) this.fontSize);
        this.paint.setTypeface(this.typeface);
        this.boldPaint.setTextSize((float) (this.fontSize + 8));
        this.boldPaint.setTypeface(this.typeface);
        if (this.charTable == null) {
            // ISO-8859-1 maps each byte to the code point of the same value, giving the characters
            // 0 to 255.
            byte[] charTableBytes = new byte[this.charTableSize];
            for (int i = 0; i < charTableBytes.length; i++) {
                charTableBytes[i] = (byte) i;
            }
            this.charTable = new String(charTableBytes, Charset.forName("ISO-8859-1"));
            this.charTableSize = this.charTable.length();
        }
        if (this.punctTable == null) {
            // characters U+2010 to U+2026
            byte[] punctBytes = new byte[46];
            // Each code point is written low byte first, as UTF-16LE expects.
            int codePoint = 8208;
            for (int i2 = 0; i2 < 23; i2++) {
                punctBytes[i2 * 2] = (byte) codePoint;
                punctBytes[(i2 * 2) + 1] = (byte) (codePoint >> 8);
                codePoint = (char) (codePoint + 1);
            }
            try {
                this.punctTable = new String(punctBytes, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (this.normalCharWidths == null) {
            this.normalCharWidths = new float[this.charTableSize];
        }
        if (this.boldCharWidths == null) {
            this.boldCharWidths = new float[this.charTableSize];
        }
        for (int i3 = 0; i3 < this.charTableSize; i3++) {
            this.normalCharWidths[i3] = this.paint.measureText(this.charTable, i3, i3 + 1);
            this.boldCharWidths[i3] = this.boldPaint.measureText(this.charTable, i3, i3 + 1);
        }
        if (this.normalPunctWidths == null) {
            this.normalPunctWidths = new float[23];
        }
        if (this.boldPunctWidths == null) {
            this.boldPunctWidths = new float[23];
        }
        for (int i4 = 0; i4 < 23; i4++) {
            this.normalPunctWidths[i4] = this.paint.measureText(this.punctTable, i4, i4 + 1);
            this.boldPunctWidths[i4] = this.boldPaint.measureText(this.punctTable, i4, i4 + 1);
        }
        // Width used for indentation and for every character outside both tables.
        this.normalWidth = this.paint.measureText("\u56fd");
        this.boldWidth = this.boldPaint.measureText("\u56fd");
    }


    /**
     * Title types use the bold tables; every other type uses the normal ones.
     */
    public float[] selectCharWidths(byte paraType) {
        switch (paraType) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return this.boldCharWidths;
            default:
                return this.normalCharWidths;
        }

    }



    /**
     * Rebuilds lines from paragraphs. Separator and kind-10 paragraphs close any pending text;
     * other paragraphs have their line end removed and are laid out alone or joined into
     * paraBuffer with following ones. charOffset advances by each text length plus its removed
     * line end so every line's offset points into the original text.
     */
    public void layoutAll() {
        this.spacing = 0.0f;
        this.lines.clear();
        this.charOffset = 0;
        StringBuilder paraBuffer = new StringBuilder(1024);
        boolean isAccumulatingParagraph = false;
        int trailingOffset = 0;
        Annotation2 currentParagraph = null;
        byte paraType = 0;
        byte paraStyle = 0;
        Annotation data = null;
        long id = 0;
        String paraText = null;
        if (this.paragraphs.size() > 0) {
            // The last paragraph's line end is encoded so it does not end in a newline and the
            // stripping below leaves it in the text; splitParagraphs decodes it before more text
            // is appended.
            encodeLineEnd(this.paragraphs.get(this.paragraphs.size() - 1));
        }
        for (int i = 0; i < this.paragraphs.size(); i++) {
            currentParagraph = this.paragraphs.get(i);
            // A separator closes pending text, then becomes a line of full page width and half the
            // body line height.
            if (currentParagraph.kind == 39) {
                if (isAccumulatingParagraph) {
                    paraText = paraBuffer.toString();
                    layoutParagraph(paraText, paraBuffer, paraType, paraStyle, true, data, id);
                    this.charOffset = this.charOffset + paraText.length();
                    this.charOffset = this.charOffset + trailingOffset;
                    isAccumulatingParagraph = false;
                    paraBuffer.setLength(0);
                    trailingOffset = 0;
                }
                BookItem phantomLine = new BookItem(currentParagraph.name, this.charOffset, currentParagraph.name.length(), true, (byte) currentParagraph.kind, currentParagraph.data, currentParagraph.id);
                phantomLine.scaleX = (float) this.pageWidth;
                phantomLine.scaleY = (float) (lineHeight((byte) 0) / 2);
                phantomLine.state = currentParagraph.level;
                phantomLine.matrix = new float[]{0.0f, (float) this.pageWidth};
                this.lines.add(phantomLine);
                this.charOffset += currentParagraph.name.length();
            } else {
                // Kind 10 closes pending text and is passed to onSegment; it produces no line but
                // still advances the offset.
                if (currentParagraph.kind == 10) {
                    if (isAccumulatingParagraph) {
                        paraText = paraBuffer.toString();
                        layoutParagraph(paraText, paraBuffer, paraType, paraStyle, true, data, id);
                        this.charOffset = this.charOffset + paraText.length();
                        this.charOffset = this.charOffset + trailingOffset;
                        isAccumulatingParagraph = false;
                        paraBuffer.setLength(0);
                        trailingOffset = 0;
                    }
                    onSegment(currentParagraph.data, currentParagraph.level, currentParagraph.name, currentParagraph.name.length(), currentParagraph.id);
                    this.charOffset += currentParagraph.name.length();
                } else if (currentParagraph.name != null) {
                    paraType = (byte) currentParagraph.kind;
                    paraStyle = currentParagraph.level;
                    id = currentParagraph.id;
                    data = currentParagraph.data;
                    // The removed line end is counted in trailingOffset, which adds up across
                    // joined paragraphs and is added to charOffset when the block is laid out.
                    if (currentParagraph.name.endsWith("\r\n")) {
                        paraText = currentParagraph.name.substring(0, currentParagraph.name.length() - 2);
                        trailingOffset += 2;
                    } else if (currentParagraph.name.endsWith("\n")) {
                        paraText = currentParagraph.name.substring(0, currentParagraph.name.length() - 1);
                        trailingOffset++;
                    } else {
                        paraText = currentParagraph.name;
                        trailingOffset += 0;
                    }
                    if (!isAccumulatingParagraph) {
                        // skip leading control characters
                        int trimCount = 0;
                        int textLen = paraText.length();
                        int i2 = 0;
                        while (i2 < textLen) {
                            char ch = paraText.charAt(i2);
                            if (ch == '\n' || ch >= ' ') {
                                break;
                            }
                            i2++;
                            trimCount++;
                        }
                        if (trimCount > 0) {
                            this.charOffset += trimCount;
                            paraText = paraText.substring(trimCount);
                        }
                    }
                    // An enabled paragraph is always joined to what follows.
                    if (currentParagraph.enabled) {
                        paraBuffer.append(paraText);
                        isAccumulatingParagraph = true;
                    } else if (!this.compactPunct || i >= this.paragraphs.size() - 1 || this.paragraphs.get(i + 1).kind != paraType) {
                        if (isAccumulatingParagraph) {
                            paraBuffer.append(paraText);
                            paraText = paraBuffer.toString();
                            isAccumulatingParagraph = false;
                        }
                    } else {
                        int textLen2 = paraText.length();
                        if (textLen2 <= 0) {
                            if (isAccumulatingParagraph) {
                                paraText = paraBuffer.toString();
                                isAccumulatingParagraph = false;
                            }
                        } else {
                            // a paragraph not ending in closing punctuation is joined with the next one
                            char previousChar = paraText.charAt(textLen2 - 1);
                            // Joining happens only when the last character is above 255 and is not
                            // one of the listed closing marks.
                            boolean shouldMerge = previousChar != 12290 && previousChar != 8221 && previousChar != 8230 && previousChar != 65311 && previousChar != 65294 && previousChar != 65307 && previousChar != 12305 && previousChar != 65289 && previousChar != 65281 && previousChar > 255;
                            if (shouldMerge) {
                                paraBuffer.append(paraText);
                                isAccumulatingParagraph = true;
                            } else if (isAccumulatingParagraph) {
                                paraBuffer.append(paraText);
                                paraText = paraBuffer.toString();
                                isAccumulatingParagraph = false;
                            }
                        }
                    }
                    // Pending text is still kept for joining when the paragraph's level is 0; a
                    // nonzero level, such as the end-of-chunk mark, forces the block out here.
                    if (!isAccumulatingParagraph || currentParagraph.level != 0) {
                        if (isAccumulatingParagraph) {
                            paraText = paraBuffer.toString();
                        }
                        layoutParagraph(paraText, paraBuffer, paraType, paraStyle, true, data, id);
                        this.charOffset = this.charOffset + paraText.length();
                        this.charOffset += trailingOffset;
                        isAccumulatingParagraph = false;
                        paraBuffer.setLength(0);
                        trailingOffset = 0;
                    }
                }
            }
        }
        if (isAccumulatingParagraph) {
            paraText = paraBuffer.toString();
            // Text still pending after the last paragraph is laid out with the last paragraph's
            // kind and level and is not marked as selected.
            layoutParagraph(paraText, paraBuffer, currentParagraph.kind, currentParagraph.level, false, currentParagraph.data, id);
            this.charOffset += paraText.length();
            this.charOffset += trailingOffset;
        }
    }




    /**
     * Title types use the bold punctuation widths.
     */
    public float[] selectPunctWidths(byte paraType) {
        switch (paraType) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return this.boldPunctWidths;
            default:
                return this.normalPunctWidths;
        }

    }

    /**
     * Title types use the bold wide-character width.
     */
    public float selectCharSize(byte paraType) {
        switch (paraType) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return this.boldWidth;
            default:
                return this.normalWidth;
        }

    }

    public void setCompactPunct(boolean compactPunct) {
        this.compactPunct = compactPunct;
    }

    /**
     * Gives lines alternating flagged values, with the line at startLineIndex taking
     * isFirstLineHighlighted and lines on both sides flipping one by one; startLineIndex must be a
     * valid line index.
     */
    public void alternateLines(boolean shouldAlternate, int startLineIndex, boolean isFirstLineHighlighted) {
        if (!shouldAlternate || this.lines.size() <= 0) {
            return;
        }
        boolean currentState = isFirstLineHighlighted;
        for (int i = startLineIndex; i < this.lines.size(); i++) {
            this.lines.get(i).flagged = currentState;
            currentState = !currentState;
        }
        boolean currentState2 = isFirstLineHighlighted;
        for (int i2 = startLineIndex; i2 >= 0; i2--) {
            this.lines.get(i2).flagged = currentState2;
            currentState2 = !currentState2;
        }
    }

    /**
     * Returns x,y pairs for each character in the shared scratch buffer; for matrix {0, 20},
     * startX 10 and startY 50 the first four values are 10, 50, 30, 50. Later layout or calls
     * overwrite the result.
     */
    public float[] linePositions(BookItem bookItem, float startX, float startY) {
        if (this.tempPositions == null) {
            this.tempPositions = new float[512];
        }
        for (int i = 0; i < bookItem.height; i++) {
            this.tempPositions[i * 2] = bookItem.matrix[i] + startX;
            this.tempPositions[(i * 2) + 1] = startY;
        }
        return this.tempPositions;
    }

    /**
     * Appends the pieces of pageText after the current paragraphs without clearing them; only
     * processId 4 adds anything.
     */
    public long parseTextCount(Object pageText, int processId, String encoding) {
        long byteLength = 0;
        long totalLength = 0;
        switch (processId) {
            case 4:
                byteLength = (long) ((String) pageText).length();
                totalLength = byteLength + splitParagraphs((String) pageText, true, encoding);
                break;
        }
        return totalLength + (totalLength << 32);
    }

    /**
     * Title types draw with the bold, larger paint.
     */
    public TextPaint selectPaint(byte paraType) {
        switch (paraType) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return this.boldPaint;
        }
        return this.paint;
    }

    /**
     * After this, lines is null, so layoutAll cannot run on this instance; the static caches are
     * emptied for every instance.
     */
    public void release() {
        if (this.lines != null) {
            this.lines.clear();
            this.lines = null;
        }
        sharedCache.clear();
        activeCache.clear();
        pendingCache.clear();
    }

    /**
     * Removes whole paragraphs from the front until at least removeCount characters are gone,
     * removing at least one when any exist.
     */
    public void removeFromStart(int removeCount) {
        while (this.paragraphs.size() > 0) {
            Annotation2 item = this.paragraphs.remove(0);
            if (item.name != null) {
                removeCount -= item.name.length();
            }
            if (removeCount <= 0) {
                return;
            }
        }
    }

    /**
     * Replaces the active cache with the pending entries and empties the pending cache.
     */
    public static void mergeCaches() {
        if (!activeCache.isEmpty()) {
            activeCache.clear();
        }
        if (!pendingCache.isEmpty()) {
            activeCache.putAll(pendingCache);
        }
        if (!pendingCache.isEmpty()) {
            pendingCache.clear();
        }
    }
}
