// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// one legend item: a coloured form and its label.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    /**
     * Starts at 0 here; the library starts it at ColorTemplate.COLOR_NONE.
     */
    public int formColor;

    public LegendEntry() {
    }

    public LegendEntry(String label, Legend.LegendForm form, int formColor) {
        this.label = label;
        this.form = form;
        this.formColor = formColor;
    }
}
