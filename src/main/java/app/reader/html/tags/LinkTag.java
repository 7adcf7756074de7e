package app.reader.html.tags;

import app.reader.format.html.parser.util.UrlUtil;
import app.reader.format.html.parser.xml.XmlAttributes;
import com.ixlara.book.layout.Annotation2;

/**
 * &lt;a&gt;: the paragraph holding the link gets its target as value 15, in the same form as the
 * anchors (value 38) that the other tags store, so a link can be matched to its anchor.
 */
class LinkTag extends TagHandler {
  @Override
  protected void end(ChapterDecryptor htmlParser) {
    // nothing: the link stays on the paragraph until that paragraph is flushed
  }

  @Override
  protected void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs) {
    // <a id="x"> and the older <a name="x"> are both anchors.
    String anchor = xmlAttrs.getValue("id");
    // When a tag has both, id wins.
    if (anchor == null) {
      anchor = xmlAttrs.getValue("name");
    }
    if (anchor != null) {
      if (htmlParser.currentPara == null) {
        // A link or an anchor that comes before any paragraph text starts the paragraph.
        htmlParser.currentPara = new Annotation2();
      }
      // Stored in the form anchorPrefix#id, which in-chapter links below produce too.
      htmlParser.currentPara.setValue((byte) 38,
          htmlParser.anchorPrefix + "#" + anchor);
    }
    String href = xmlAttrs.getValue("href");
    if (href == null || href.trim().length() == 0) {
      return;
    }
    href = href.trim();
    String link;
    if (href.charAt(0) == '#') {
      // "#note1" points into this chapter: the form of its anchor
      link = htmlParser.anchorPrefix + href;
    } else if (href.indexOf(':') > 0 && href.indexOf(':') < indexOrEnd(href, '/')) {
      // "http://...", "mailto:..." are kept as written
      link = href;
    } else {
      // a file of the same book, relative to baseUrl; the fragment stays unencoded
      int hash = href.indexOf('#');
      String path = hash < 0 ? href : href.substring(0, hash);
      String fragment = hash < 0 ? "" : href.substring(hash);
      // Decoding first keeps an already escaped path from being escaped twice: "a%20b.html"
      // becomes "a b.html" and then "a%20b.html" again.
      link = UrlUtil.encode(htmlParser.baseUrl + UrlUtil.decode(path)) + fragment;
    }
    if (htmlParser.currentPara == null) {
      htmlParser.currentPara = new Annotation2();
    }
    htmlParser.currentPara.setValue((byte) 15, link);
  }

  /**
   * Returns the string length when c is absent, so "mailto:x" counts as absolute.
   */
  private static int indexOrEnd(String s, char c) {
    int index = s.indexOf(c);
    return index < 0 ? s.length() : index;
  }
}
