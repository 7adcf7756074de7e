/*
 * Handles inline styles: start attaches an id anchor, sets preformatted for pre, and snapshots
 * textBuffer into rawBuffer for big, b and strong. end clears preformatted and settles rawBuffer.
 */
package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class StyleTag extends TagHandler {
  final byte kind;

  StyleTag(byte parseStyle) {
    kind = parseStyle;
  }

  @Override
  protected void end(ChapterDecryptor htmlParser) {
    if (kind == 9) {
      htmlParser.preformatted = false;
    }
    if (kind == 41 || kind == 28 || kind == 18) {
      // Text before the run leaves rawBuffer non-empty, so it is cleared. A run that opened the
      // paragraph copies its text instead: "<p><b>Hi</b></p>" leaves rawBuffer "Hi", matching
      // textBuffer.
      if (htmlParser.rawBuffer.length() > 0) {
        htmlParser.rawBuffer.setLength(0);
      } else {
        htmlParser.rawBuffer.append(htmlParser.textBuffer);
      }
    }
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    String anchor = xmlAttrs.getValue("id");
    if (anchor != null) {
      if (htmlParser.currentPara == null) {
        htmlParser.currentPara = new Annotation2();
      }
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
    if (kind == 9) {
      htmlParser.preformatted = true;
    }
    if (kind == 41 || kind == 28 || kind == 18) {
      htmlParser.rawBuffer.setLength(0);
      htmlParser.rawBuffer.append(htmlParser.textBuffer);
    }
  }
}
