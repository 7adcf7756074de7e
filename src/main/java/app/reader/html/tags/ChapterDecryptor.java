package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;
import app.reader.format.html.parser.xml.XmlReader;
import com.ixlara.book.layout.Annotation2;
import com.ixlara.book.utils.StringUtils;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Turns chapter markup into a list of Annotation2 paragraphs. Each tag is handed, by lower-cased
 * name, to a TagHandler, and that handler reads and updates this parser's package-visible fields.
 */
public class ChapterDecryptor extends XmlReader {
  /**
   * Shared by every instance, so a handler registered here changes how all parsers treat that tag.
   */
  private final static HashMap handlers = new HashMap();
  private static ArrayList tagList = new ArrayList();

  /**
   * Returns the handler that was stored for tagName before, or null. Lookups lower-case the tag,
   * so a name put with upper-case letters is never matched.
   */
  public static TagHandler putHandler(String tagName, TagHandler tagAction) {
    TagHandler val = (TagHandler) handlers.get(tagName);
    handlers.put(tagName, tagAction);
    return val;
  }

  public static void registerHandlers() {
    // Defaults go only into an empty map. A handler put before the first parse therefore keeps
    // every default out, while putHandler afterwards replaces a single entry.
    if (handlers.isEmpty()) {
      putHandler("body", new BodyTag());
      putHandler("p", new BlockTag());
      putHandler("h1", new HeadingTag((byte) 31));
      putHandler("h2", new HeadingTag((byte) 32));
      putHandler("h3", new HeadingTag((byte) 33));
      putHandler("h4", new HeadingTag((byte) 34));
      putHandler("h5", new HeadingTag((byte) 35));
      putHandler("h6", new HeadingTag((byte) 36));
      putHandler("li", new BlockTag());
      putHandler("strong", new StyleTag((byte) 18));
      putHandler("b", new StyleTag((byte) 28));
      putHandler("em", new StyleTag((byte) 17));
      putHandler("i", new StyleTag((byte) 27));
      putHandler("a", new LinkTag());
      putHandler("img", new ResourceTag(null, "src"));
      putHandler("image", new ResourceTag("http://www.w3.org/1999/xlink", "href"));
      putHandler("object", new ResourceTag(null, "data"));
      putHandler("br", new BreakTag());
      putHandler("div", new BlockTag());
      putHandler("dt", new BlockTag());
      putHandler("hr", new HrTag());
      putHandler("pre", new StyleTag((byte) 9));
      putHandler("big", new StyleTag((byte) 41));
      putHandler("small", new StyleTag((byte) 40));
      putHandler("td", new BlockTag());
      putHandler("th", new BlockTag());
      putHandler("span", new StyleTag((byte) 42));
    }
  }
  
  String baseUrl;
  String anchorPrefix;
  boolean skipWhitespace;
  boolean inLine;
  boolean textStarted;
  /** Set between pre's start and end tags, where line breaks are kept. */
  boolean preformatted;
  StringBuilder textBuffer;
  List paragraphs;
  Annotation2 currentPara;
  /**
   * Text up to the end of an emphasized run that opened the paragraph; when its length equals
   * textBuffer's, the whole paragraph is emphasized.
   */
  StringBuilder rawBuffer;

  public ChapterDecryptor() {
    super();
    // Empty until a caller sets them, so resource and anchor values carry no "null" prefix.
    baseUrl = "";
    anchorPrefix = "";
    textBuffer = new StringBuilder();
    paragraphs = new ArrayList();
    rawBuffer = new StringBuilder();
  }

  @Override
  public boolean decodesEntities() {
    return true;
  }

  @Override
  public List getErrors() {
    return Collections.emptyList();
  }

  @Override
  public boolean ignoresUnknownTags() {
    return true;
  }

  @Override
  public boolean startTag(String tag, XmlAttributes xmlAttrs) {
    TagHandler tagHandler = (TagHandler) handlers.get(tag.toLowerCase());
    if (tagHandler != null) {
      tagHandler.start(this, xmlAttrs);
    }
    return false;
  }

  @Override
  public boolean endTag(String tag) {
    TagHandler tagHandler = (TagHandler) handlers.get(tag.toLowerCase());
    if (tagHandler != null) {
      tagHandler.end(this);
    }
    return false;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // Each call strips its own leading run, so a chunk made only of blanks ends with length 0 and
    // is dropped.
    if (skipWhitespace) { // skip leading whitespace
      int index = 0;
      for (; index < length; ++index) {
        switch (ch[start + index]) {
        case (char) 0x000b:
        case ' ':
        case '\n':
        case '\r':
        case '\f':
        case '\u3000':
        case '\b':
        case '\t':
        case '\ufeff':
        case '\ufffe':
          continue;
        }
        break;
      }
      start += index;
      length -= index;
    }
    if (length > 0) {
      // Once a chunk arrives while inLine is set, textStarted stays true until a block or heading
      // end clears it.
      if (inLine && !textStarted) {
        textStarted = true;
      }
      if (textStarted) {
        // A line break in the markup is a blank, not a paragraph end: it and the blanks after it
        // become one space, so getText keeps one paragraph per line. Inside pre the lines stay.
        for (int i = start; i < start + length; ++i) {
          char c = ch[i];
          if ((c == '\n' || c == '\r') && !preformatted) {
            while (i + 1 < start + length && (ch[i + 1] <= ' ' || ch[i + 1] == '\u3000')) {
              ++i;
            }
            c = ' ';
          }
          textBuffer.append(c);
        }
      }
    }
  }

  public boolean parse(Reader reader, boolean keepWhitespace) {
    registerHandlers();
    skipWhitespace = true;
    // With keepWhitespace false, text is kept from the first non-blank chunk. Otherwise it is kept
    // only once a body, block or heading start switches collection on.
    inLine = !keepWhitespace;
    preformatted = false;
    textStarted = false;
    currentPara = null;
    textBuffer.setLength(0);
    paragraphs.clear();
    return read(reader);
  }

  /**
   * Wraps the snippet in &lt;body&gt;...&lt;/body&gt; unless it already starts with '&lt;', ends
   * with '&gt;' and holds a body tag.
   */
  public boolean parseFragment(String snippet, boolean keepWhitespace) {
    // Blank input returns false before parse runs, so paragraphs still holds the previous result.
    if (StringUtils.isBlank(snippet)) {
      return false;
    }
    StringReader stringReader;
    // Example: "hello" and "<b>x</b>" become "<body>hello</body>" and "<body><b>x</b></body>",
    // so BodyTag flushes the trailing text; "<body><p>x</p></body>" is read unchanged.
    if (snippet.trim().startsWith("<") && snippet.trim().endsWith(">") && snippet.toLowerCase().contains("<body")) {
      stringReader = new StringReader(snippet);
    } else {
      stringReader = new StringReader("<body>" + snippet + "</body>");
    }
    boolean result = parse(stringReader, keepWhitespace);
    stringReader.close();
    return result;
  }

  public String getText() {
    if (!paragraphs.isEmpty()) {
      final StringBuilder text = new StringBuilder(1000);
      for (Object s : paragraphs) {
        final Annotation2 para = (Annotation2) s;
        text.append(para.name).append("\n");
      }
      // Removes the final separator: paragraphs "a" and "b" give "a" and "b" joined by one
      // newline. Nodes whose name is a newline add a blank line.
      text.deleteCharAt(text.length() - 1);
      return text.toString();
    }
    return "";
  }
}
