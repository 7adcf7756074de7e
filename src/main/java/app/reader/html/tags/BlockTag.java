/*
 * Handles block elements such as p, li and div: start flushes pending text as its own paragraph
 * and opens a kind 0 node with an optional id anchor, and end turns the text collected since into
 * a paragraph. Each flush appends to paragraphs and clears both buffers.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class BlockTag extends TagHandler {
  @Override
  protected void end(ChapterDecryptor htmlParser) {
    htmlParser.textStarted = false;
    if (htmlParser.textBuffer.length() > 0) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      // Equal lengths mean an emphasized run covered all the text: for example "<p><b>Hi</b></p>"
      // gives 2 == 2 and kind 33 with no spaces. Otherwise the kind is forced to 0 and two U+3000
      // spaces are prefixed.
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
    htmlParser.currentPara.kind = 0;
    String anchor = xmlAttrs.getValue("id");
    // The id is stored under key 38 as anchorPrefix + "#" + id, so an empty prefix and id "c1"
    // give "#c1".
    if (anchor != null && htmlParser.currentPara != null) {
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
  }
}
