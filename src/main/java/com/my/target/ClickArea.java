package com.my.target;

/**
 * Which parts of a view lead to the ad's action when clicked.
 */
public class ClickArea {
}
