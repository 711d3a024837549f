/*
 * Nine placement positions: the centre plus eight compass directions.
 */
package com.melsato.ui;

public enum Alignment {
    Center, North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
}
