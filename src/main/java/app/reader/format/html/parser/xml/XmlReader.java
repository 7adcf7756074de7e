package app.reader.format.html.parser.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A small SAX-style reader for XML and loose HTML. read() walks the document once and calls
 * startTag, endTag and characters, which subclasses override; startTag or endTag returning true
 * stops the reading.
 * <p>
 * Comments, processing instructions and &lt;!DOCTYPE&gt; are skipped; CDATA sections are passed
 * through as characters. With ignoresUnknownTags() true the reader is tolerant the way browsers
 * are: an end tag that matches no open element is dropped, HTML empty elements (br, hr, img ...)
 * are closed at once, script/style bodies are read as raw text and elements still open at the end
 * of input are closed. Otherwise such faults are recorded in the error list.
 */
public class XmlReader {
  /**
   * Maps an entity name to its single character. Names are case-sensitive, so "&AMP;" is not
   * known.
   */
  private static final HashMap<String, Character> ENTITIES = new HashMap<String, Character>();
  private static final String[] VOID_ELEMENTS = { "area", "base", "basefont", "br", "col",
      "embed", "frame", "hr", "img", "input", "isindex", "link", "meta", "param", "source",
      "track", "wbr" };

  static {
    // names and values pair by index and must stay the same length. A name without a value makes
    // the loop below throw.
    String[] names = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg", "trade",
        "hellip", "mdash", "ndash", "lsquo", "rsquo", "ldquo", "rdquo", "sbquo", "bdquo",
        "middot", "bull", "times", "divide", "laquo", "raquo", "deg", "plusmn", "emsp", "ensp",
        "thinsp", "shy", "sect", "para", "cent", "pound", "yen", "euro", "iexcl", "iquest" };
    char[] values = { '&', '<', '>', '"', '\'', '\u00a0', '\u00a9', '\u00ae', '\u2122',
        '\u2026', '\u2014', '\u2013', '\u2018', '\u2019', '\u201c', '\u201d', '\u201a', '\u201e',
        '\u00b7', '\u2022', '\u00d7', '\u00f7', '\u00ab', '\u00bb', '\u00b0', '\u00b1', '\u2003',
        '\u2002', '\u2009', '\u00ad', '\u00a7', '\u00b6', '\u00a2', '\u00a3', '\u00a5', '\u20ac',
        '\u00a1', '\u00bf' };
    for (int i = 0; i < names.length; ++i) {
      ENTITIES.put(names[i], values[i]);
    }
  }

  private final ArrayList errors = new ArrayList();
  /**
   * openTags and namespaces are parallel stacks. readStartTag pushes to both and closeTop pops
   * both.
   */
  private final ArrayList<String> openTags = new ArrayList<String>();
  /** Prefix to namespace URI declared on each open element (null when it declares none). */
  private final ArrayList<HashMap<String, String>> namespaces =
      new ArrayList<HashMap<String, String>>();
  private final XmlAttributes attributes = new XmlAttributes();
  private final StringBuilder text = new StringBuilder();
  /**
   * Reused for every characters() call and grows to the longest run. A handler must copy whatever
   * it keeps.
   */
  private char[] chunk = new char[256];
  /**
   * Holds the whole input. It is set only during read(), and only the first length chars are
   * valid.
   */
  private char[] data;
  private int length;
  private boolean stopped;
  /**
   * ignoresUnknownTags() is read once per read(), so the mode cannot change in the middle of a
   * document.
   */
  private boolean lenient;

  public XmlReader() {
  }

  /** Whether character and entity references (&amp;amp; &amp;#20013; ...) are replaced. */
  public boolean decodesEntities() {
    return true;
  }

  /** The faults found by the last read(), as "line N: message" strings. */
  public List getErrors() {
    return errors;
  }

  /** True makes the reader tolerant of HTML tag soup (see the class comment). */
  public boolean ignoresUnknownTags() {
    return false;
  }

  /** Called for each start tag; returning true stops the reading. */
  public boolean startTag(String tag, XmlAttributes xmlAttrs) {
    return false;
  }

  /** Called for each end tag (also for &lt;x/&gt;); returning true stops the reading. */
  public boolean endTag(String tag) {
    return false;
  }

  /** Text between tags, one call per run of text. */
  public void characters(char[] ch, int start, int length) {
  }

  /**
   * Reads the whole document. Returns false when the input cannot be read or getErrors() is not
   * empty afterwards; a stop asked for by a handler is not a fault.
   */
  public boolean read(Reader reader) {
    // Every field is reset, so one instance can read several documents in turn.
    errors.clear();
    openTags.clear();
    namespaces.clear();
    text.setLength(0);
    stopped = false;
    lenient = ignoresUnknownTags();
    try {
      data = new char[8192];
      length = 0;
      int count;
      // The buffer doubles as soon as it is full, so read() is never asked for zero chars. With no
      // room it would return 0 and this loop would never end.
      while ((count = reader.read(data, length, data.length - length)) >= 0) {
        length += count;
        if (length == data.length) {
          char[] bigger = new char[data.length * 2];
          System.arraycopy(data, 0, bigger, 0, length);
          data = bigger;
        }
      }
    } catch (IOException e) {
      errors.add("line 0: " + e);
      data = null;
      return false;
    }
    // The finally block frees the buffer and the stacks even when a handler throws.
    try {
      parse();
    } finally {
      data = null;
      openTags.clear();
      namespaces.clear();
      text.setLength(0);
    }
    // Goes through getErrors() so that a subclass override decides the result.
    return getErrors().isEmpty();
  }

  /**
   * Value of the attribute name in namespace (null namespace = a plain attribute). The prefix is
   * looked up among the xmlns:prefix declarations of the open elements; when the namespace is not
   * declared, the plain name and then any undeclared prefix are tried, as loose HTML often
   * writes xlink:href without declaring it.
   */
  public String getAttributeValue(XmlAttributes xmlAttrs, String namespace, String name) {
    if (namespace == null || namespace.length() == 0) {
      return xmlAttrs.getValue(name);
    }
    // Scopes are walked innermost first. The tag's own xmlns: declarations count, because its
    // scope is pushed before startTag runs.
    for (int i = namespaces.size() - 1; i >= 0; --i) {
      HashMap<String, String> scope = namespaces.get(i);
      if (scope == null) {
        continue;
      }
      // HashMap order is unspecified, so when two prefixes in one scope are bound to the same URI,
      // which one is tried first is not fixed.
      for (String prefix : scope.keySet()) {
        if (namespace.equals(scope.get(prefix))) {
          String value = xmlAttrs.getValue(prefix + ":" + name);
          if (value != null) {
            return value;
          }
        }
      }
    }
    String value = xmlAttrs.getValue(name);
    if (value != null) {
      return value;
    }
    for (int i = 0; i < xmlAttrs.getSize(); ++i) {
      String attr = xmlAttrs.getName(i);
      // colon > 0 skips a name that starts with ':'. A prefix that is declared, even for another
      // namespace, is not used here.
      int colon = attr.indexOf(':');
      if (colon > 0 && attr.substring(colon + 1).equals(name)
          && lookupNamespace(attr.substring(0, colon)) == null) {
        return xmlAttrs.getValueAt(i);
      }
    }
    return null;
  }

  private String lookupNamespace(String prefix) {
    for (int i = namespaces.size() - 1; i >= 0; --i) {
      HashMap<String, String> scope = namespaces.get(i);
      if (scope != null && scope.containsKey(prefix)) {
        return scope.get(prefix);
      }
    }
    return null;
  }

  /**
   * Counts the newlines before pos on every call, so each error costs a scan from the start of the
   * input.
   */
  private void error(int pos, String message) {
    int line = 1;
    for (int i = 0; i < pos && i < length; ++i) {
      if (data[i] == '\n') {
        ++line;
      }
    }
    errors.add("line " + line + ": " + message);
  }

  private boolean startsWith(int pos, String s) {
    if (pos + s.length() > length) {
      return false;
    }
    for (int i = 0; i < s.length(); ++i) {
      if (data[pos + i] != s.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  private int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= length; ++i) {
      if (startsWith(i, s)) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f';
  }

  /**
   * Only these may follow '<' to open a start tag, so "a <1" and "a < b" stay text.
   */
  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_' || c == ':';
  }

  private static boolean isVoidElement(String tag) {
    for (String name : VOID_ELEMENTS) {
      if (name.equalsIgnoreCase(tag)) {
        return true;
      }
    }
    return false;
  }

  private void parse() {
    int pos = 0;
    while (pos < length && !stopped) {
      char c = data[pos];
      if (c == '<') {
        // Order matters: "<!--" and "<![CDATA[" must be tried before the general "<!", and "</"
        // before a start tag.
        if (startsWith(pos, "<!--")) {
          // The search starts after "<!--", so "<!-->" does not end itself.
          int end = indexOf("-->", pos + 4);
          if (end < 0) {
            error(pos, "unterminated comment");
            // An unterminated comment swallows the rest of the document.
            pos = length;
          } else {
            pos = end + 3;
          }
        } else if (startsWith(pos, "<![CDATA[")) {
          int end = indexOf("]]>", pos + 9);
          if (end < 0) {
            error(pos, "unterminated CDATA section");
            // Without "]]>", the rest of the input is kept as CDATA text.
            end = length;
          }
          // CDATA is added raw, without entity decoding, and joins the surrounding text in one
          // characters() call.
          text.append(data, pos + 9, end - pos - 9);
          pos = Math.min(end + 3, length);
        } else if (startsWith(pos, "<?")) {
          int end = indexOf("?>", pos + 2);
          if (end < 0) {
            error(pos, "unterminated processing instruction");
            pos = length;
          } else {
            pos = end + 2;
          }
        } else if (startsWith(pos, "<!")) {
          pos = skipDeclaration(pos);
        } else if (startsWith(pos, "</")) {
          pos = readEndTag(pos);
        } else if (pos + 1 < length && isNameStart(data[pos + 1])) {
          pos = readStartTag(pos);
        } else {
          // a bare '<' in text, e.g. "a < b"
          if (!lenient) {
            error(pos, "'<' not followed by a tag");
          }
          text.append(c);
          ++pos;
        }
      } else if (c == '&' && decodesEntities()) {
        pos = readEntity(pos, length, text);
      } else {
        text.append(c);
        ++pos;
      }
    }
    flushText();
    // After a stop, nothing is closed and endTag is not called for the elements still open.
    if (!stopped && !openTags.isEmpty()) {
      if (lenient) {
        while (!openTags.isEmpty() && !stopped) {
          // Closes innermost first, each with its endTag. A handler stop leaves the outer elements
          // open.
          closeTop();
        }
      } else {
        // Strict mode names only the innermost unclosed element.
        error(length, "unclosed element <" + openTags.get(openTags.size() - 1) + ">");
      }
    }
  }

  private void flushText() {
    int size = text.length();
    // Text still pending when the reading stopped is dropped, not delivered.
    if (size > 0 && !stopped) {
      if (chunk.length < size) {
        chunk = new char[size];
      }
      text.getChars(0, size, chunk, 0);
      text.setLength(0);
      characters(chunk, 0, size);
    }
    text.setLength(0);
  }

  /** Skips &lt;!DOCTYPE ...&gt; and the like, including an internal [ ... ] subset. */
  private int skipDeclaration(int pos) {
    // Brackets open an internal subset whose '>' characters do not end the declaration, and quoted
    // text is skipped whole. For example, <!DOCTYPE x [<!ENTITY a "b>">]> ends at its last '>'.
    int depth = 0;
    char quote = 0;
    for (int i = pos + 2; i < length; ++i) {
      char c = data[i];
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '[') {
        ++depth;
      } else if (c == ']') {
        --depth;
      } else if (c == '>' && depth <= 0) {
        return i + 1;
      }
    }
    error(pos, "unterminated declaration");
    return length;
  }

  /**
   * May return pos unchanged, which gives an empty name, as in "</>".
   */
  private int readName(int pos) {
    while (pos < length) {
      char c = data[pos];
      if (isSpace(c) || c == '>' || c == '/' || c == '=' || c == '<') {
        break;
      }
      ++pos;
    }
    return pos;
  }

  private int readStartTag(int start) {
    int pos = start + 1;
    int nameEnd = readName(pos);
    String tag = new String(data, pos, nameEnd - pos);
    pos = nameEnd;
    // One XmlAttributes object serves every tag and is cleared here, so a handler must not keep it
    // past startTag.
    attributes.clear();
    HashMap<String, String> scope = null;
    boolean selfClosing = false;
    boolean closed = false;
    while (pos < length) {
      while (pos < length && isSpace(data[pos])) {
        ++pos;
      }
      if (pos >= length) {
        break;
      }
      char c = data[pos];
      if (c == '>') {
        ++pos;
        closed = true;
        break;
      }
      // A '/' not followed by '>' is skipped, as in "<a / b>".
      if (c == '/') {
        ++pos;
        if (pos < length && data[pos] == '>') {
          ++pos;
          selfClosing = true;
          closed = true;
          break;
        }
        continue;
      }
      // pos stays at '<', so that tag is read next. The unfinished tag is still reported below as
      // unterminated, in lenient mode too.
      if (c == '<') {
        // "<p <b>": the tag was never finished
        break;
      }
      int attrEnd = readName(pos);
      if (attrEnd == pos) {
        // a stray '=' or quote
        if (!lenient) {
          error(pos, "unexpected '" + c + "' in <" + tag + ">");
        }
        ++pos;
        continue;
      }
      String attrName = new String(data, pos, attrEnd - pos);
      pos = attrEnd;
      while (pos < length && isSpace(data[pos])) {
        ++pos;
      }
      String value;
      if (pos < length && data[pos] == '=') {
        ++pos;
        while (pos < length && isSpace(data[pos])) {
          ++pos;
        }
        if (pos < length && (data[pos] == '"' || data[pos] == '\'')) {
          char quote = data[pos];
          int valueEnd = pos + 1;
          // A quoted value may hold '>' and '<'. Without a closing quote it runs to the end of the
          // input.
          while (valueEnd < length && data[valueEnd] != quote) {
            ++valueEnd;
          }
          if (valueEnd >= length) {
            error(pos, "unterminated attribute value in <" + tag + ">");
          }
          value = decodeValue(pos + 1, valueEnd);
          pos = Math.min(valueEnd + 1, length);
        } else {
          // For example, href=x/> gives "x" and then closes the tag, while href=a/b gives "a/b".
          int valueEnd = pos;
          // up to a blank, '>' or a closing "/>"
          while (valueEnd < length && !isSpace(data[valueEnd]) && data[valueEnd] != '>'
              && !(data[valueEnd] == '/' && valueEnd + 1 < length && data[valueEnd + 1] == '>')) {
            ++valueEnd;
          }
          if (!lenient) {
            error(pos, "unquoted attribute value in <" + tag + ">");
          }
          value = decodeValue(pos, valueEnd);
          pos = valueEnd;
        }
      } else {
        // HTML boolean attribute such as <option selected>
        if (!lenient) {
          error(pos, "attribute " + attrName + " without value");
        }
        // The value equals the name, so <option selected> gives selected="selected".
        value = attrName;
      }
      attributes.put(attrName, value);
      if (attrName.startsWith("xmlns:")) {
        if (scope == null) {
          scope = new HashMap<String, String>();
        }
        // "xmlns:" is 6 characters long. A plain xmlns default declaration is not recorded.
        scope.put(attrName.substring(6), value);
      }
    }
    if (!closed) {
      error(start, "unterminated tag <" + tag + ">");
    }
    // Text before the tag reaches characters() before startTag sees the tag.
    flushText();
    if (stopped) {
      return pos;
    }
    // Pushed before startTag so that the tag's namespaces are visible to getAttributeValue and
    // closeTop can pop it.
    openTags.add(tag);
    namespaces.add(scope);
    if (startTag(tag, attributes)) {
      // A tag that stops the reading stays on the stack and gets no endTag.
      stopped = true;
      return pos;
    }
    if (selfClosing || (lenient && isVoidElement(tag))) {
      // <x/>, and a void element when lenient, get endTag at once. A later </br> then matches
      // nothing and is dropped.
      closeTop();
    } else if (lenient && (tag.equalsIgnoreCase("script") || tag.equalsIgnoreCase("style"))) {
      // the body is raw text up to the matching end tag
      int end = pos;
      // The match ignores case and stops at the first "</" followed by the tag name. With no such
      // end tag, the body runs to the end of the input.
      while (end < length) {
        if (data[end] == '<' && end + 1 < length && data[end + 1] == '/'
            && end + 2 + tag.length() <= length
            && new String(data, end + 2, tag.length()).equalsIgnoreCase(tag)) {
          break;
        }
        ++end;
      }
      // Raw text: no tags or entity references are read inside the body.
      text.append(data, pos, end - pos);
      pos = end;
    }
    return pos;
  }

  private int readEndTag(int start) {
    int pos = start + 2;
    int nameEnd = readName(pos);
    String tag = new String(data, pos, nameEnd - pos);
    int close = nameEnd;
    // Anything between the name and '>' is skipped, as in "</p x>".
    while (close < length && data[close] != '>') {
      ++close;
    }
    if (close >= length) {
      error(start, "unterminated end tag </" + tag + ">");
    }
    pos = Math.min(close + 1, length);
    // Text inside the element is delivered before its endTag.
    flushText();
    if (stopped) {
      return pos;
    }
    int index = -1;
    // Takes the innermost match first. Lenient matching ignores case.
    for (int i = openTags.size() - 1; i >= 0; --i) {
      String open = openTags.get(i);
      if (lenient ? open.equalsIgnoreCase(tag) : open.equals(tag)) {
        index = i;
        break;
      }
    }
    if (index < 0) {
      if (!lenient) {
        error(start, "end tag </" + tag + "> matches no open element");
      }
      return pos;
    }
    if (index != openTags.size() - 1 && !lenient) {
      error(start, "end tag </" + tag + "> closes <" + openTags.get(openTags.size() - 1) + ">");
    }
    // elements left open inside are closed first
    while (openTags.size() > index && !stopped) {
      closeTop();
    }
    return pos;
  }

  private void closeTop() {
    int last = openTags.size() - 1;
    String tag = openTags.get(last);
    // endTag runs while the tag is still on the stack, and the tag is popped even when the handler
    // stops.
    if (endTag(tag)) {
      stopped = true;
    }
    openTags.remove(last);
    namespaces.remove(last);
  }

  private String decodeValue(int from, int to) {
    if (!decodesEntities()) {
      return new String(data, from, to - from);
    }
    StringBuilder value = new StringBuilder(to - from);
    int pos = from;
    while (pos < to) {
      if (data[pos] == '&') {
        // The limit keeps an entity scan from running past the closing quote.
        pos = readEntity(pos, to, value);
      } else {
        value.append(data[pos++]);
      }
    }
    return value.toString();
  }

  /**
   * Decodes the reference at pos ('&amp;'), which must end before limit, into out and returns the
   * position after it. An unknown or broken reference leaves the '&amp;' as text.
   */
  private int readEntity(int pos, int limit, StringBuilder out) {
    int end = pos + 1;
    // At most 32 characters are scanned, and a '&', '<' or blank ends the name early.
    while (end < limit && end - pos <= 32 && data[end] != ';' && data[end] != '&'
        && data[end] != '<' && !isSpace(data[end])) {
      ++end;
    }
    // A ';' and a non-empty name are required, so "&;" and "&amp" stay literal.
    if (end < limit && data[end] == ';' && end > pos + 1) {
      String name = new String(data, pos + 1, end - pos - 1);
      if (name.charAt(0) == '#') {
        try {
          // "&#x4E2D;" and "&#20013;" both give 中. "&#x;" throws and "&#-5;" fails the code point
          // test, and both leave the '&' as text.
          int code = (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
              ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
          if (Character.isValidCodePoint(code)) {
            // Code points above 0xFFFF become a surrogate pair.
            out.appendCodePoint(code);
            return end + 1;
          }
        } catch (NumberFormatException e) {
          // falls through to the literal '&'
        }
      } else {
        Character value = ENTITIES.get(name);
        if (value != null) {
          out.append(value.charValue());
          return end + 1;
        }
      }
    }
    if (!lenient) {
      error(pos, "unknown or broken entity reference");
    }
    out.append('&');
    // Only the '&' is consumed, so the rest of the reference is read as plain text.
    return pos + 1;
  }
}
