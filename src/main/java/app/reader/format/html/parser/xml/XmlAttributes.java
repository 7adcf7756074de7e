package app.reader.format.html.parser.xml;

import java.util.ArrayList;

/**
 * The attributes of one start tag, in document order. Names are kept as written (with any
 * namespace prefix, e.g. "xlink:href"); values are already entity-decoded when the reader decodes
 * entities.
 */
public class XmlAttributes {
  /**
   * These are parallel lists: names.get(i) and values.get(i) belong to one attribute, so both must
   * always change together.
   */
  private final ArrayList<String> names = new ArrayList<String>();
  private final ArrayList<String> values = new ArrayList<String>();

  /**
   * A repeated name keeps its first value, as browsers do.
   */
  void put(String name, String value) {
    if (names.indexOf(name) < 0) {
      names.add(name);
      values.add(value);
    }
  }

  void clear() {
    names.clear();
    values.clear();
  }

  public int getSize() {
    return names.size();
  }

  public String getName(int index) {
    return names.get(index);
  }

  public String getValueAt(int index) {
    return values.get(index);
  }

  /**
   * Returns the value of the attribute, or null if the tag does not have it. An exact match wins;
   * otherwise the name is compared ignoring case, since HTML attribute names are case-insensitive.
   */
  public String getValue(String name) {
    if (name == null) {
      return null;
    }
    // When two names differ only in case, the first one in document order is the one found.
    int index = names.indexOf(name);
    if (index < 0) {
      for (int i = 0; i < names.size(); ++i) {
        if (name.equalsIgnoreCase(names.get(i))) {
          index = i;
          break;
        }
      }
    }
    return index < 0 ? null : values.get(index);
  }
}
