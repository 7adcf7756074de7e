/*
 * Emits one node per img, image or object element whose URL attribute is found. Pending text is
 * flushed, and the URL is decoded, prefixed with baseUrl and re-encoded after its scheme. It is
 * then stored under key 10 on a kind 10 node named "\n".
 */
package app.reader.html.tags;

import app.reader.format.html.parser.util.UrlUtil;
import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

class ResourceTag extends TagHandler {
  /**
   * Namespace of the URL attribute: null for img and object, and the XLink namespace for image.
   */
  private final String namespace;
  private final String attrName;

  ResourceTag(String namesp, String attribute) {
    namespace = namesp;
    attrName = attribute;
  }

  @Override
  protected void end(ChapterDecryptor htmlParser) {
    htmlParser.currentPara = null;
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    // Created before the flush, so an anchor set earlier by a style tag stays with the flushed
    // text.
    if (htmlParser.currentPara == null) {
      htmlParser.currentPara = new Annotation2();
    }
    if (htmlParser.textBuffer.length() > 0) {
      // flush textBuffer
      if (htmlParser.rawBuffer.length() == htmlParser.textBuffer.length()) {
        htmlParser.currentPara.kind = 33;
      }
      if (htmlParser.currentPara.kind == 0) {
        htmlParser.textBuffer.insert(0, "\u3000\u3000");
      }
      htmlParser.currentPara.name = htmlParser.textBuffer.toString();
      htmlParser.textBuffer.setLength(0);
      htmlParser.rawBuffer.setLength(0);
      // write to paragraphs
      htmlParser.paragraphs.add(htmlParser.currentPara);
      htmlParser.currentPara = new Annotation2();
    }
    String anchor = xmlAttrs.getValue("id");
    if (anchor != null && htmlParser.currentPara != null) {
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
    String url = htmlParser.getAttributeValue(xmlAttrs, namespace, attrName);
    if (url != null) {
      url = UrlUtil.decode(url);
      url = htmlParser.baseUrl + url;
      // With no ':' the index is -1, so the prefix is empty and the whole URL is encoded. For
      // example, "file:/a b" keeps "file:" and encodes "/a b".
      int index = url.indexOf(':');
      // keep everything up to the first ':' and encode the rest
      url = url.substring(0, index + 1) + UrlUtil.encode(url.substring(index + 1));
      htmlParser.currentPara.kind = 10;
      htmlParser.currentPara.setValue((byte) 10, url);
      // flush current resource node
      htmlParser.currentPara.name = "\n";
      htmlParser.paragraphs.add(htmlParser.currentPara);
      htmlParser.currentPara = null;
    }
  }
}
