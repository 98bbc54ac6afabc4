// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the description text drawn in a chart's corner.
package com.github.mikephil.charting.components;

/**
 * Text size starts at 10 here, unlike the library's Description, which starts at 8.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
