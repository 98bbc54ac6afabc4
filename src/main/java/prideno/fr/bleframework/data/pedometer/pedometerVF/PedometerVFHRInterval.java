/*
 * Holds three heart rate bounds, fat burning, aerobic and limit, each set and read on its own, and
 * prints them for logs.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

public class PedometerVFHRInterval {

    private int fatBurningHR;
    private int aerobicHR;
    private int limitHR;

    public int getFatBurningHR() {
        return fatBurningHR;
    }

    public int getAerobicHR() {
        return aerobicHR;
    }

    public int getLimitHR() {
        return limitHR;
    }

    public void setFatBurningHR(int fatBurningHR)
    {
        this.fatBurningHR = fatBurningHR;
    }

    public void setAerobicHR(int aerobicHR)
    {
        this.aerobicHR = aerobicHR;
    }

    public void setLimitHR(int limitHR)
    {
        this.limitHR = limitHR;
    }

    /**
     * Uses the default locale, so the %d numbers follow that locale's digits. For example, 120,
     * 140 and 170 print as "fat burning 120 aerobic 140 limit 170".
     */
    public String toString()
    {
        return String.format(Locale.getDefault(), "fat burning %d aerobic %d limit %d", this.fatBurningHR, this.aerobicHR, this.limitHR);
    }
}
