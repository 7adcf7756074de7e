/*
 * Brackets body text: start sets inLine, so characters begins collecting text even outside any
 * block tag. end flushes the last pending text as a paragraph, as BlockTag.end does, and then
 * clears inLine.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class BodyTag extends TagHandler {
  @Override
  protected void end(ChapterDecryptor htmlParser) {
    if (htmlParser.textBuffer.length() > 0) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      if (htmlParser.rawBuffer.length() == htmlParser.textBuffer.length()) {
        htmlParser.currentPara.kind = 33;
      } else {
        htmlParser.currentPara.kind = 0;
        htmlParser.textBuffer.insert(0, "\u3000\u3000");
      }
      htmlParser.currentPara.name = htmlParser.textBuffer.toString();
      htmlParser.paragraphs.add(htmlParser.currentPara);
      htmlParser.textBuffer.setLength(0);
      htmlParser.rawBuffer.setLength(0);
      htmlParser.currentPara = null;
    }
    // Cleared after the flush, so text after the closing body tag no longer starts collection by
    // itself.
    htmlParser.inLine = false;
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    htmlParser.inLine = true;
  }
}
