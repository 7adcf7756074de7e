/*
 * Turns a horizontal rule into its own paragraph node. Any pending text is flushed first; then a
 * node of kind 39 named "\n", carrying the id anchor if one is present, is appended and closed.
 * end does nothing, since all the work happens at start.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

public class HrTag extends TagHandler {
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
      // The rule gets its own node, so the flushed text is not overwritten by it.
      htmlParser.currentPara = null;
    }
    if (htmlParser.currentPara == null) {
      htmlParser.currentPara = new Annotation2();
    }
    // The anchor lands on the rule node, because currentPara was just created or kept above.
    String anchor = xmlAttrs.getValue("id");
    if (anchor != null && htmlParser.currentPara != null) {
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
    htmlParser.currentPara.name = "\n";
    htmlParser.currentPara.kind = 39;
    htmlParser.paragraphs.add(htmlParser.currentPara);
    // Closed at once, so later text opens a new node instead of renaming the rule.
    htmlParser.currentPara = null;
  }
}
