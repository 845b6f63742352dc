/*
 * Length of time split into counts of years, months and days.
 */
package com.dradario.inapplibrary;

public interface Period {
    int getYears();

    int getMonths();

    int getDays();
}
