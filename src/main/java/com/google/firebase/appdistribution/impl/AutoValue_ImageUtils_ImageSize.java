/*
 * Immutable width and height pair with value equality: two ImageUtils.ImageSize objects are equal
 * when both dimensions match.
 */
package com.google.firebase.appdistribution.impl;

final class AutoValue_ImageUtils_ImageSize extends ImageUtils.ImageSize {

  private final int width;

  private final int height;

  AutoValue_ImageUtils_ImageSize(
      int width,
      int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  int height() {
    return height;
  }

  @Override
  int width() {
    return width;
  }

  @Override
  public String toString() {
    return "ImageSize{"
        + "width=" + width + ", "
        + "height=" + height
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ImageUtils.ImageSize) {
      ImageUtils.ImageSize that = (ImageUtils.ImageSize) o;
      return this.width == that.width()
          && this.height == that.height();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Width is multiplied by 1000003 once more than height, so swapping the dimensions, as in 2x3
    // against 3x2, normally changes the hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.width;
    h$ *= 1000003;
    h$ ^= this.height;
    return h$;
  }

}
