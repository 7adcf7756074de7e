package app.reader.html.tags;

import app.reader.format.html.parser.xml.XmlAttributes;

/**
 * What ChapterDecryptor does for one tag name: start on the start tag, end on its end tag.
 * Handlers keep no state of their own; they work on the parser's fields.
 */
public abstract class TagHandler {
  /**
   * Runs for every occurrence of the tag. Any state goes on htmlParser, never in the handler.
   */
  protected abstract void start(ChapterDecryptor htmlParser, XmlAttributes xmlAttrs);

  protected abstract void end(ChapterDecryptor htmlParser);
}
