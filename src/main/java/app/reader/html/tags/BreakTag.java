/*
 * Splits the current paragraph at a line break: pending text is flushed as a paragraph, and the
 * next node continues with the same kind.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class BreakTag extends TagHandler {
  @Override
  protected void end(ChapterDecryptor htmlParser) {
    // nothing
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    if (htmlParser.textBuffer.length() > 0) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      // Read before the emphasis check. A kind 33 given to the flushed text is therefore not
      // carried into the new node, while a heading kind is.
      byte oldKind = htmlParser.currentPara.kind;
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
      htmlParser.currentPara = new Annotation2();
      htmlParser.currentPara.kind = oldKind;
    }
    String anchor = xmlAttrs.getValue("id");
    // With no pending text and no open node, currentPara is null and the id is dropped.
    if (anchor != null && htmlParser.currentPara != null) {
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
  }
}
