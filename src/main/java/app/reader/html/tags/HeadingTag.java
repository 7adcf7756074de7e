/*
 * Maps h1 to h6 to the paragraph kinds 31 to 36 passed in at registration. start flushes any
 * pending text as an ordinary paragraph and opens a node of the heading kind with an optional id
 * anchor. end turns the collected text into that heading paragraph.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class HeadingTag extends TagHandler {
  /**
   * Kind given to every heading paragraph this handler emits.
   */
  final byte level;

  HeadingTag(byte styleKind) {
    level = styleKind;
  }

  @Override
  protected void end(ChapterDecryptor htmlParser) {
    htmlParser.textStarted = false;
    if (htmlParser.textBuffer.length() > 0) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      // Set unconditionally, so headings get neither the emphasis kind 33 nor the U+3000 prefix.
      // For example, "<h2>Intro</h2>" yields kind 32 and name "Intro".
      htmlParser.currentPara.kind = level;
      htmlParser.currentPara.name = htmlParser.textBuffer.toString();
      htmlParser.paragraphs.add(htmlParser.currentPara);
      htmlParser.textBuffer.setLength(0);
      // A bold run in the heading must not count for the next paragraph's emphasis check.
      htmlParser.rawBuffer.setLength(0);
    }
    htmlParser.currentPara = null;
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    htmlParser.textStarted = true;
    if (htmlParser.textBuffer.length() > 0) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      if (htmlParser.rawBuffer.length() == htmlParser.textBuffer.length()) {
        htmlParser.currentPara.kind = 33;
      }
      if (htmlParser.currentPara.kind == 0) {
        htmlParser.textBuffer.insert(0, "\u3000\u3000");
      }
      htmlParser.currentPara.name = htmlParser.textBuffer.toString();
      htmlParser.paragraphs.add(htmlParser.currentPara);
      htmlParser.textBuffer.setLength(0);
      htmlParser.rawBuffer.setLength(0);
      htmlParser.currentPara = null;
    }
    if (htmlParser.currentPara == null) {
      htmlParser.currentPara = new Annotation2();
    }
    // Assigned after the flush, so the previous text keeps its own kind.
    htmlParser.currentPara.kind = level;
    String anchor = xmlAttrs.getValue("id");
    if (anchor != null && htmlParser.currentPara != null) {
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
  }
}
