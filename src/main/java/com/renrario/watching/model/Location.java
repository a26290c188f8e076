/*
 * Holds a longitude and latitude pair as doubles.
 */
package com.renrario.watching.model;

public class Location {
    public double longitude;
    public double latitude;
}
