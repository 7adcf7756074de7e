package app.reader.format.html.parser.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of URL paths (RFC 3986), UTF-8. Unlike URLEncoder this is not form encoding:
 * '/' ':' and the other URL delimiters stay, a space becomes %20 and '+' is left alone.
 */
public class UrlUtil {
  /**
   * Characters other than ASCII letters and digits that are written as they are. '%' is not among
   * them, so an existing escape is encoded again.
   */
  private static final String KEPT = "-._~/:@!$&'()*+,;=?";
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private UrlUtil() {
  }

  /**
   * Encodes every character that may not stand in a URL, '%' included, so the input is taken as
   * already decoded. Example: "/a b/章.png" gives "/a%20b/%E7%AB%A0.png".
   */
  public static String encode(String url) {
    if (url == null) {
      return null;
    }
    // Stays null until the first character that needs escaping. An input that needs none is
    // returned as the same string.
    StringBuilder out = null;
    for (int i = 0; i < url.length(); ++i) {
      char c = url.charAt(i);
      // The 0x80 bound is needed because Character.isLetterOrDigit is also true for letters such
      // as 章, which must be escaped.
      boolean kept = c < 0x80 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0);
      if (kept) {
        if (out != null) {
          out.append(c);
        }
        continue;
      }
      if (out == null) {
        out = new StringBuilder(url.length() + 16);
        out.append(url, 0, i);
      }
      // a surrogate pair is one code point and is encoded as such
      int end = i + 1;
      if (Character.isHighSurrogate(c) && end < url.length()
          && Character.isLowSurrogate(url.charAt(end))) {
        ++end;
      }
      for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
        // The mask undoes the sign extension of the byte: 0xE7 is -25, -25 >> 4 is -2, and -2 &
        // 0x0f is 14, which gives 'E'.
        out.append('%').append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
      }
      // Minus one because the loop's ++i follows.
      i = end - 1;
    }
    return out == null ? url : out.toString();
  }

  /**
   * Turns %XX sequences back into characters (UTF-8). A '%' not followed by two hex digits is kept
   * as it is; '+' is not a space here.
   */
  public static String decode(String url) {
    if (url == null || url.indexOf('%') < 0) {
      return url;
    }
    StringBuilder out = new StringBuilder(url.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < url.length()) {
      char c = url.charAt(i);
      if (c == '%' && i + 2 < url.length() && hex(url.charAt(i + 1)) >= 0
          && hex(url.charAt(i + 2)) >= 0) {
        bytes.reset();
        // Consecutive escapes are gathered into one byte run so that a multi-byte character
        // decodes whole: "%E7%AB%A0" gives 章. Malformed bytes become U+FFFD.
        while (i + 2 < url.length() && url.charAt(i) == '%' && hex(url.charAt(i + 1)) >= 0
            && hex(url.charAt(i + 2)) >= 0) {
          bytes.write((hex(url.charAt(i + 1)) << 4) | hex(url.charAt(i + 2)));
          i += 3;
        }
        out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
      } else {
        out.append(c);
        ++i;
      }
    }
    return out.toString();
  }

  /**
   * Returns the value of one hex digit in either case, or -1.
   */
  private static int hex(char c) {
    if (c >= '0' && c <= '9') {
      return c - '0';
    }
    if (c >= 'a' && c <= 'f') {
      return c - 'a' + 10;
    }
    if (c >= 'A' && c <= 'F') {
      return c - 'A' + 10;
    }
    return -1;
  }
}
