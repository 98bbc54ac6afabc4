/*
 * Adapts a java.text.NumberFormat to the NumberPicker formatter, so each picker value is shown
 * using that format's locale and digit rules.
 */
package it.weltavel.app.view.custom;

import com.shawnlin.numberpicker.NumberPicker;

import java.text.NumberFormat;

public final class NumberFormatFormatter implements NumberPicker.Formatter
{
    public final NumberFormat format;


    public NumberFormatFormatter( NumberFormat format )
    {
        this.format = format;
    }

    @Override
    public final String format( int value )
    {
        return this.format.format( value );
    }
}
