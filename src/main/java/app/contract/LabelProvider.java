/*
 * Declares the text fields a component exposes for display, one getter each.
 */
package app.contract;

public interface LabelProvider {

    String getTitle();

    String getSubtitle();

    String getCaption();

    String getFooter();

}
