package prideno.fr.bleframework.common;

/**
 * Unit codes are grouped by tens: mass 1-6, length 11-16, volume 21-25, pressure 31-34, time
 * 41-44, energy 51-53, temperature 61-63, scalar 71-72. Every code is unique across groups, so one
 * int can name any unit. A new unit should take a free slot inside its group's decade. The
 * constants are not listed in numeric order, since pressure comes after energy.
 */
public class Unit {

    /**
     * Mass unit gram.
     */
    public static final int MASS_UNIT_GRAM = 1;

    /**
     * Mass unit kilogram.
     */
    public static final int MASS_UNIT_KILO_GRAM = 2;

    /**
     * Mass unit ounce.
     */
    public static final int MASS_UNIT_OUNCE = 3;

    /**
     * Mass unit pound.
     */
    public static final int MASS_UNIT_POUND = 4;

    /**
     * Mass unit stone.
     */
    public static final int MASS_UNIT_STONE = 5;

    /**
     * Mass unit pound+ounce.
     */
    public static final int MASS_UNIT_POUND_OUNCE = 6;

    /**
     * Length unit meter.
     */
    public static final int LENGTH_UNIT_METER = 11;

    /**
     * Length unit kilometer.
     */
    public static final int LENGTH_UNIT_KILO_METER = 12;

    /**
     * Length unit inch.
     */
    public static final int LENGTH_UNIT_INCH = 13;

    /**
     * Length unit foot.
     */
    public static final int LENGTH_UNIT_FOOT = 14;

    /**
     * Length unit yard.
     */
    public static final int LENGTH_UNIT_YARD = 15;

    /**
     * Length unit mile.
     */
    public static final int LENGTH_UNIT_MILE = 16;


	/**
     * Volume unit liter.
     */
    public static final int VOLUME_UNIT_LITER = 21;

    /**
     * Volume unit milliliter.
     */
    public static final int VOLUME_UNIT_MILLI_LITER = 22;

    /**
     * Volume unit fluid ounce.
     */
    public static final int VOLUME_UNIT_FLUID_OUNCE = 23;

    /**
     * Volume unit cup.
     */
    public static final int VOLUME_UNIT_CUP = 24;

    /**
     * Volume unit pint.
     */
    public static final int VOLUME_UNIT_PINT = 25;

    /**
     * Time unit second.
     */
    public static final int TIME_UNIT_SECOND = 41;

    /**
     * Time unit minute.
     */
    public static final int TIME_UNIT_MINUTE = 42;

    /**
     * Time unit hour.
     */
    public static final int TIME_UNIT_HOUR = 43;

    /**
     * Time unit day.
     */
    public static final int TIME_UNIT_DAY = 44;

    /**
     * Energy unit Joule.
     */
    public static final int ENERGY_UNIT_JOULE = 51;

    /**
     *  Energy unit calorie.
     */
    public static final int ENERGY_UNIT_CALORIE = 52;

    /**
     * Energy unit kilo calorie.
     */
    public static final int ENERGY_UNIT_KILO_CALORIE = 53;

    /**
     * Pressure unit Pascal.
     */
    public static final int PRESSURE_UNIT_PASCAL = 31;

    /**
     * Pressure unit millimeter of mercury.
     */
    public static final int PRESSURE_UNIT_MILLI_MITER_OF_MERCURY = 32;

    /**
     * Pressure unit centimeter of water.
     */
    public static final int PRESSURE_UNIT_CENTI_METER_OF_WATER = 33;

    /**
     * Pressure unit atmosphere.
     */
    public static final int PRESSURE_UNIT_ATMOSPHERE = 34;

    /**
     * Temperature unit Celsius.
     */
    public static final int TEMPERATURE_UNIT_CELSIUS = 61;

    /**
     * Temperature unit Fahrenheit.
     */
    public static final int TEMPERATURE_UNIT_FAHRENHEIT = 62;

    /**
     * Temperature unit Kelvin.
     */
    public static final int TEMPERATURE_UNIT_KELVIN = 63;

    /**
     * Scalar unit count.
     */
    public static final int SCALAR_UNIT_COUNT = 71;

    /**
     * Scalar unit percent.
     */
    public static final int SCALAR_UNIT_PERCENT = 72;
}
