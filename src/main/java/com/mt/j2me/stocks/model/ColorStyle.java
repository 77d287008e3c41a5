package com.mt.j2me.stocks.model;

/**
 * Style information for color elements
 *
 */
public final class ColorStyle {
  /**
   * hint some element description
   */
  public String hint = "";
  /**
   * backgroundColor RGB color value format 'rrrr rrrr gggg gggg bbbb bbbb'
   */
  public int backgroundColor = 0xFF_FF_FF;
  /**
   * foregroundColor RGB color value format 'rrrr rrrr gggg gggg bbbb bbbb'
   */
  public int foregroundColor = 0x000000;
  /**
   * highlightColor RGB color value format 'rrrr rrrr gggg gggg bbbb bbbb'
   */
  public int highlightColor = 0x000000;
  /**
   * label some element description
   */
  public String label = "";
  /**
   * ColorStyle default constructor
   */
  public ColorStyle() {}

  /**
   *
   * @param backgroundColor background color
   * @param foregroundColor foreground color
   * @param highlightColor  highlight color
   */
  public ColorStyle(int backgroundColor /* RGB */,
                    int foregroundColor /* RGB */,
                    int highlightColor /* RGB */) {
    // The values are stored as given, without masking, in the 0xRRGGBB layout.
    this.backgroundColor = backgroundColor;
    this.foregroundColor = foregroundColor;
    this.highlightColor = highlightColor;

  }

  /**
   *
   * @param colors others ColorStyle object
   */
  public ColorStyle(ColorStyle colors) {
    // A null argument keeps the defaults: a white background with a black foreground and
    // highlight. Hint and label are never copied.
    this();
    if (colors != null) {
      this.backgroundColor = colors.backgroundColor;
      this.foregroundColor = colors.foregroundColor;
      this.highlightColor = colors.highlightColor;

    }

  }
}
