package com.tordevio.dll.bookreader;

/**
 * Maps the resource names the index uses (cover, icon, background and icon images) to file names
 * under data/<bookDir>/.
 */
public class ResourceNames {
  /** Image names without an extension are stored as PNG files. */
  public static final String DEFAULT_EXTENSION = ".png";

  /**
   * Trims, drops leading slashes and adds ".png" when the last segment has no dot, e.g. " /img/a "
   * gives "img/a.png" and "a.b/c" gives "a.b/c.png"; blank input stays "".
   */
  public static String toFileName(String name) {
    String fileName = name.trim();
    while(fileName.startsWith("/")) {
      fileName = fileName.substring(1);
    }

    // Only the last path segment decides whether an extension is present.
    if(fileName.length() > 0 && fileName.substring(fileName.lastIndexOf('/') + 1).indexOf('.') < 0) {
      fileName = fileName + DEFAULT_EXTENSION;
    }

    return fileName;
  }
}
